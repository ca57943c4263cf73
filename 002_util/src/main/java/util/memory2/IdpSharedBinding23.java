/*
 * Calls an idp-shared function with three arguments, converted by JNA according to each value's
 * runtime type.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding23 extends Library {
    IdpSharedBinding23 instance = Native.loadLibrary("idp-shared", IdpSharedBinding23.class);

    int _HXEFKZ3iqnXnHD8T3fHoq5(
        Object raw,
        Object nBlock,
        Object nFile
    );
}
