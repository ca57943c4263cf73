/*
 * Status codes for BiometricAuthenticationCallbacks.onAuthenticationStatus, with 0 for success;
 * the values are not contiguous, so compare them with the named constants and not with ranges.
 */
package com.welrotec.idp.mobile.fasttrack.protector;

/**
 * The possible status returned for
 * {@link BiometricAuthenticationCallbacks}
 *
 */
public class BiometricAuthenticationStatus {

    /**
     * The private constructor means the class only holds constants.
     */
    private BiometricAuthenticationStatus() {
    }

    public static final int BIO_AUTHENTICATION_SUCCESS = 0;
    public static final int BIOMETRIC_NO_HARDWARE = 12;
    public static final int BIOMETRIC_HW_UNAVAILABLE = 1;
    public static final int BIOMETRIC_NOT_ENROLLED = 11;
    public static final int BIOMETRIC_SDK_INTERNAL_ERROR = 300;
    public static final int BIO_AUTHENTICATION_FAILED = 305;
    public static final int BIO_AUTHENTICATION_BLOCKED = 306;
    public static final int BIOMETRIC_CANCELED = 307;
    /**
     * 600 and 601 differ from the fingerprint class's 303 and 304 for the same-named conditions,
     * so the two sets of codes cannot be mixed.
     */
    public static final int BIOMETRIC_KEY_INVALIDATED = 600;
    public static final int BIOMETRIC_NOT_ACTIVATED = 601;

}
