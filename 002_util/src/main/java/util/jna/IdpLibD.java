/*
 * Binds one int-returning function of the native library idp-shared through JNA, with two untyped
 * arguments; INSTANCE loads the library on interface initialization.
 */
package util.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA interface for the native library
 */
public interface IdpLibD extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpLibD INSTANCE = Native.loadLibrary("idp-shared", IdpLibD.class);

    @SuppressWarnings("unused")
    int _CeEujnyUXAuQjtbKRxxzjy(Object p0, Object p1);
}
