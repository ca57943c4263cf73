/*
 * Declares the two-argument exchange export of the native library; the first access to instance
 * loads the library, so a load failure surfaces at that first use.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Binds the export of the native "idp-shared" library that NativeStream2.read calls, loaded when
 * this interface initializes.
 */
interface NativeBridge extends Library {
    NativeBridge instance = Native.loadLibrary("idp-shared", NativeBridge.class);

    // The export's name is not in the tree: the method is named for its call in NativeStream2.read.
    int exchange(Object value, Object address);
}
