/*
 * Binds through JNA one int-returning, eight-argument native function in the shared library loaded
 * into INSTANCE.
 */
package util.nativemem;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedLibrary extends Library {

    IdpSharedLibrary INSTANCE = Native.loadLibrary("idp-shared", IdpSharedLibrary.class);

    int _3HGi4QCmHN7ogtzC4U3gw1(Object arg0, Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7);

}
