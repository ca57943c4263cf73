/*
 * Binds one int-returning function of the native library idp-shared through JNA, taking a single
 * untyped argument; INSTANCE loads the library on interface initialization.
 */
package util.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA interface for the native library
 */
public interface IdpLibB extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpLibB INSTANCE = Native.loadLibrary("idp-shared", IdpLibB.class);

    @SuppressWarnings("unused")
    int _BG759FoMuwoioy3cqUEZaV7jBWFHW9rg(Object p0);
}
