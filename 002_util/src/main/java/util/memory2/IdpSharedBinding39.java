/*
 * Maps a two-argument idp-shared function into Java, loaded eagerly when the interface first
 * initializes.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding39 extends Library {
    IdpSharedBinding39 instance = Native.loadLibrary("idp-shared", IdpSharedBinding39.class);

    int _Gss9mxWU1kt4wf15Waf4Bvqp2dEtwU8Ju(
        Object csr1,
        Object csr2
    );
}
