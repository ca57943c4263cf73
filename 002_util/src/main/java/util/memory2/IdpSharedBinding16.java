/*
 * Binds a two-argument idp-shared function for package-private use, called through the static
 * instance proxy.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding16 extends Library {
    IdpSharedBinding16 instance = Native.loadLibrary("idp-shared", IdpSharedBinding16.class);

    int _AUFaEesvDbAeKJowwBEmRfBb91RAYfd1D(
        Object csr,
        Object x
    );
}
