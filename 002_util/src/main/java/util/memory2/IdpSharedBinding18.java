/*
 * Exposes a five-argument idp-shared function within util.memory2; each call crosses into native
 * code with no Java-side validation of arguments.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding18 extends Library {
    IdpSharedBinding18 instance = Native.loadLibrary("idp-shared", IdpSharedBinding18.class);

    int _NoGu4tgQuPidc9uopBhKYjVKsx4xxxEBZ(
        Object newinchan,
        Object newouttrig,
        Object newinttrig,
        Object newtopsig,
        Object newbotsig
    );
}
