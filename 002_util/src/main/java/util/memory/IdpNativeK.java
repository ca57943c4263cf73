/*
 * Public JNA binding to a single int-returning function of the native library idp-shared that
 * takes seven untyped arguments; INSTANCE loads the library when the interface initializes.
 */
package util.memory;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * JNA interface for the native library
 */
public interface IdpNativeK extends Library {
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    IdpNativeK INSTANCE = Native.loadLibrary("idp-shared", IdpNativeK.class);
    int            _Smm1KwaVWWLSo81Qs6rKSN                                         (Object p0, Object p1, Object p2, Object p3, Object p4,
                                                                                    Object p5, Object p6);
}
