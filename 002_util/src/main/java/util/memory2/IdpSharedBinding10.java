/*
 * Binds a seven-argument idp-shared function for util.memory2; JNA passes arguments in declaration
 * order, so their order must match the native signature.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding10 extends Library {
    IdpSharedBinding10 instance = Native.loadLibrary("idp-shared", IdpSharedBinding10.class);

    int _4EsQEyLGwVSEE8teEMMV1b(
        Object srcstring,
        Object nincnst,
        Object cncpts,
        Object lncpt,
        Object pncpt,
        Object nncpt,
        Object err
    );
}
