/*
 * Exposes a native five-argument function of the idp-shared library as a Java method, visible only
 * inside util.memory2.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding01 extends Library {
    IdpSharedBinding01 instance = Native.loadLibrary("idp-shared", IdpSharedBinding01.class);

    int _3PhRVUSvQamr8u3sSMggYjDUL4cjM7gBS(
        Object store,
        Object memory,
        Object fd,
        Object ismSize,
        Object dsf
    );
}
