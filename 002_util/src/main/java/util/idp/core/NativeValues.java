/*
 * Two static native getters that return the library's version values as longs; the class keeps no
 * state and cannot be instantiated.
 */
package util.idp.core;

/**
 * Version values of the SDK's native library, read from the library itself.
 */
public final class NativeValues {

    private NativeValues() {
    }

    public static native long readPrimaryLong();

    public static native long readSecondaryLong();
}
