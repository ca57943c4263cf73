/*
 * Calls a three-argument idp-shared function and returns the native int exactly as produced.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding36 extends Library {
    IdpSharedBinding36 instance = Native.loadLibrary("idp-shared", IdpSharedBinding36.class);

    int _AaEucXvGDGetMrzoKAU977(
        Object level,
        Object key,
        Object return_val
    );
}
