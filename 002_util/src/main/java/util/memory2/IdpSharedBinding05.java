/*
 * Binds a three-argument idp-shared function for package-private use, and its native int result
 * comes back unchanged.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding05 extends Library {
    IdpSharedBinding05 instance = Native.loadLibrary("idp-shared", IdpSharedBinding05.class);

    int _2JVUiEpN6WLDeCuTpcvVD9(
        Object outlets,
        Object outputs,
        Object columns
    );
}
