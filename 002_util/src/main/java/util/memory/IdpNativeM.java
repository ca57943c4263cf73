/*
 * Package-private JNA binding to one int-returning function of idp-shared taking five untyped
 * arguments; INSTANCE loads the library.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA interface for the native library
 */
interface IdpNativeM extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpNativeM INSTANCE = Native.loadLibrary("idp-shared", IdpNativeM.class);
    int           _6vBQUzXsPWMeGTVgzcahuH(Object p0, Object p1, Object p2, Object p3, Object p4);
}
