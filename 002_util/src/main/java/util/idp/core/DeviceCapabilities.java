/*
 * Static native queries about device and application protection. Nothing is cached on the Java
 * side, so every call asks the library again.
 */
package util.idp.core;

/**
 * Protection state of the device and of the application as the SDK's native library reports
 * it (the library is loaded by ApplicationContextHolder; it is not part of this tree, so
 * without it these methods throw UnsatisfiedLinkError).
 */
public final class DeviceCapabilities {

    /**
     * Private, so the class is used only through its static methods.
     */
    private DeviceCapabilities() {
    }

    public static native boolean hasNativeSupport();

    public static native boolean isSecureHardware();

    public static native boolean isTrusted();

    public static native boolean isMonitored();

    public static native boolean isTampered();

    public static native boolean isEmulator();

    public static native boolean isCompromised();

    public static native boolean isSupported();
}
