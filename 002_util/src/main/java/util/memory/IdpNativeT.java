/*
 * Package-private JNA binding to one int-returning function of idp-shared taking three untyped
 * arguments; INSTANCE loads the library on initialization.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA interface for the native library
 */
interface IdpNativeT extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpNativeT INSTANCE = Native.loadLibrary("idp-shared", IdpNativeT.class);
    int            _YA1dvfMkQoLmBdcnFnVCj1uqgFcW6nVW                                         (Object p0, Object p1, Object p2);
}
