/*
 * Binds through JNA a four-argument, int-returning native function from the same shared library as
 * IdpSharedLibrary.
 */
package util.nativemem;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedVerifierLibrary extends Library {

    IdpSharedVerifierLibrary INSTANCE = Native.loadLibrary("idp-shared", IdpSharedVerifierLibrary.class);

    int _83GRp1fHQTXy9Q7iUzAdaaGFGjTe5rTuz(Object arg0, Object arg1, Object arg2, Object arg3);

}
