/*
 * Package-private JNA binding to one int-returning function of idp-shared taking five untyped
 * arguments; INSTANCE loads the library on initialization.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA interface for the native library
 */
interface IdpNativeX extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpNativeX INSTANCE = Native.loadLibrary("idp-shared", IdpNativeX.class);
    int            _Smm1KwaVWWL8a8yK54meBx                                         (Object p0, Object p1, Object p2, Object p3, Object p4);
}
