/*
 * Forwards three runtime-typed arguments to an idp-shared function; unsupported argument classes
 * fail when the call is made.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding30 extends Library {
    IdpSharedBinding30 instance = Native.loadLibrary("idp-shared", IdpSharedBinding30.class);

    int _485a2wdgkUMw4jieszJwxr(
        Object input_string,
        Object lenbuf,
        Object format
    );
}
