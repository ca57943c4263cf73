/*
 * Wraps a three-argument idp-shared function whose symbol is looked up under this method's exact
 * name.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding45 extends Library {
    IdpSharedBinding45 instance = Native.loadLibrary("idp-shared", IdpSharedBinding45.class);

    int _5btiBY7qrLvMX9UXYicDVr(
        Object recordcsr,
        Object textbuffer,
        Object textsep_csr
    );
}
