/*
 * Package-private JNA binding to one int-returning function of idp-shared taking two untyped
 * arguments; INSTANCE loads the library on initialization.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA interface for the native library
 */
interface IdpNativeS extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpNativeS INSTANCE = Native.loadLibrary("idp-shared", IdpNativeS.class);
    int            _KxFg3nbC2dmSsCDYGQHco                                         (Object p0, Object p1);
}
