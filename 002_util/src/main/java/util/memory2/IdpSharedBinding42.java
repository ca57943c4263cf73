/*
 * Publicly forwards two arguments to one idp-shared function and returns its int result.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding42 extends Library {
    IdpSharedBinding42 instance = Native.loadLibrary("idp-shared", IdpSharedBinding42.class);

    int _Gss9mxWU1ksxxVYjuqVubedNAfmjkWsA6(
        Object mainMap,
        Object otherMap
    );
}
