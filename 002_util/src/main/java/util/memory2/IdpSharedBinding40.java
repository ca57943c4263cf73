/*
 * Binds a two-argument idp-shared function for package-private use, so only util.memory2 code can
 * call it.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding40 extends Library {
    IdpSharedBinding40 instance = Native.loadLibrary("idp-shared", IdpSharedBinding40.class);

    int _Gss9mxWU1kt9xrB3TEiXPi8GQcwnTEw4K(
        Object mainMap,
        Object slaveMap
    );
}
