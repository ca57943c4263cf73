/*
 * Binds a two-argument idp-shared function reachable from any package via instance.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding44 extends Library {
    IdpSharedBinding44 instance = Native.loadLibrary("idp-shared", IdpSharedBinding44.class);

    int _5nNjX7xDEpGR5BqV8q9Dvg(
        Object tabarray,
        Object etab
    );
}
