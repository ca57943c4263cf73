/*
 * Public JNA binding to one int-returning function of the native library idp-shared taking two
 * untyped arguments; INSTANCE loads the library.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA interface for the native library
 */
public interface IdpNativeQ extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpNativeQ INSTANCE = Native.loadLibrary("idp-shared", IdpNativeQ.class);
    int            _QVyRGUzrB1gKaVAVg9pph6                                        (Object p0, Object p1);
}
