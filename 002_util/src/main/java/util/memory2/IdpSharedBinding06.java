/*
 * Binds a four-argument idp-shared function for util.memory2 code only; ill-typed arguments fail
 * at call time, not compile time.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding06 extends Library {
    IdpSharedBinding06 instance = Native.loadLibrary("idp-shared", IdpSharedBinding06.class);

    int _3Jgfue26WunuLvAFbZWX25dGbeVtGv75S(
        Object buffer,
        Object textsep_column,
        Object nKey,
        Object lerr
    );
}
