/*
 * Maps a two-argument idp-shared function, and any argument type JNA cannot convert fails at
 * runtime.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding48 extends Library {
    IdpSharedBinding48 instance = Native.loadLibrary("idp-shared", IdpSharedBinding48.class);

    int _GHCTPQZAz7vPP6G2DNLeGnVoeAcAqno8E(
        Object in_csr,
        Object copy_csr
    );
}
