/*
 * Publicly binds a two-argument idp-shared function and returns its native int unchanged.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding49 extends Library {
    IdpSharedBinding49 instance = Native.loadLibrary("idp-shared", IdpSharedBinding49.class);

    int _HekSnw3GYtWb3jCzbdYRmz(
        Object lookupType,
        Object fileCSR
    );
}
