/*
 * Binds one int-returning function of the native library idp-shared through JNA, taking two
 * untyped arguments; INSTANCE loads the library when the interface initializes.
 */
package util.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA interface for the native library
 */
public interface IdpLibA extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpLibA INSTANCE = Native.loadLibrary("idp-shared", IdpLibA.class);

    @SuppressWarnings("unused")
    int _21Yvzr5BDeksLHzvx8q9jDASxPu9q5dmYwSfaQCDq4m8(Object p0, Object p1);
}
