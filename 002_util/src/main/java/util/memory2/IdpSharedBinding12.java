/*
 * Forwards three arguments to an idp-shared function; JNA maps the name to a platform file such as
 * libidp-shared.so.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding12 extends Library {
    IdpSharedBinding12 instance = Native.loadLibrary("idp-shared", IdpSharedBinding12.class);

    int _3Jgfue26Wunnn7vWcJ6dVhHDqM9UWS3kP(
        Object runits,
        Object type,
        Object len
    );
}
