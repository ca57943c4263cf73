/*
 * Forwards three arguments to an idp-shared function through a proxy built once when the interface
 * loads.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding47 extends Library {
    IdpSharedBinding47 instance = Native.loadLibrary("idp-shared", IdpSharedBinding47.class);

    int _485a2wdgkUMag7WUz4ZTqF(
        Object in_string,
        Object n_multiplier,
        Object len
    );
}
