/*
 * Publicly binds a four-argument idp-shared function, loaded into the shared instance field when
 * the interface initializes.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

public interface IdpSharedBinding14 extends Library {
    IdpSharedBinding14 instance = Native.loadLibrary("idp-shared", IdpSharedBinding14.class);

    int _F2Q8SjfKJL7nxcwYh1jpAKL9HaWpn43Kh(
        Object csr1,
        Object csr2,
        Object enc,
        Object dec
    );
}
