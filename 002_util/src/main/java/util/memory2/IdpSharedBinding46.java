/*
 * Publicly binds a four-argument idp-shared function, converting each Object argument by its
 * runtime class at call time.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding46 extends Library {
    IdpSharedBinding46 instance = Native.loadLibrary("idp-shared", IdpSharedBinding46.class);

    int _8dmpoLxUjvwZG4E4CuZ1TXswr2Fms7YWj(
        Object node,
        Object array,
        Object nel,
        Object nd
    );
}
