/*
 * Gives util.memory2 a five-argument idp-shared function; arguments go positionally, so their
 * order must follow the native signature.
 */
package util.memory2;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedBinding52 extends Library {
    IdpSharedBinding52 instance = Native.loadLibrary("idp-shared", IdpSharedBinding52.class);

    int _beYsf2rmcjtSGLgnjNHtoLbsja63hSLM(
        Object outputfile,
        Object memory,
        Object nele,
        Object ntot,
        Object preserve
    );
}
