/*
 * Binds a five-argument idp-shared function for this package; an absent library throws
 * UnsatisfiedLinkError during interface initialization.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding41 extends Library {
    IdpSharedBinding41 instance = Native.loadLibrary("idp-shared", IdpSharedBinding41.class);

    int _beYsf2rmcjyXRFjuktzaRqre5MUSScLm(
        Object mapfile_out,
        Object inmap,
        Object nret,
        Object nmap_tot,
        Object pretty
    );
}
