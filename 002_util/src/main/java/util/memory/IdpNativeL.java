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
interface IdpNativeL extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpNativeL INSTANCE = Native.loadLibrary("idp-shared", IdpNativeL.class);
    int            _5NMi86eGma22SN9xJ3fWk872u8xLktjhN                                         (Object p0, Object p1, Object p2);
}
