/*
 * Binds one int-returning function of the native library idp-shared through JNA, with one untyped
 * argument; INSTANCE loads the library on interface initialization.
 */
package util.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA interface for the native library
 */
public interface IdpLibH extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpLibH INSTANCE = Native.loadLibrary("idp-shared", IdpLibH.class);

    @SuppressWarnings("unused")
    int _21Yvzr5BDeksLHzvx8q9jDASxPu9q5dmYnqKaAQ58644(Object p0);
}
