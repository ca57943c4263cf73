/*
 * Status codes for the int given to BioFingerprintAuthenticationCallbacks.onAuthenticationStatus:
 * 0 for success and 300 to 307 for the other outcomes.
 */
package com.welrotec.idp.mobile.fasttrack.protector;

/**
 * The possible status returned for
 * {@link BioFingerprintAuthenticationCallbacks}
 *
 */
@Deprecated
public class BioFingerprintAuthenticationStatus {

    /**
     * The private constructor leaves this class as a holder of constants that cannot be
     * instantiated.
     */
    private BioFingerprintAuthenticationStatus() {
    }

    public static final int BIO_AUTHENTICATION_SUCCESS = 0;
    public static final int BIO_FINGERPRINT_SDK_INTERNAL_ERROR = 300;
    public static final int BIO_FINGERPRINT_NOT_SUPPORTED = 301;
    public static final int BIO_FINGERPRINT_NOT_CONFIGURED = 302;
    public static final int BIO_FINGERPRINT_KEY_INVALIDATED = 303;
    public static final int BIO_FINGERPRINT_NOT_ACTIVATED = 304;
    /**
     * The codes 305 to 307 equal the same-named codes in BiometricAuthenticationStatus.
     */
    public static final int BIO_AUTHENTICATION_FAILED = 305;
    public static final int BIO_AUTHENTICATION_BLOCKED = 306;
    public static final int BIO_FINGERPRINT_CANCELED = 307;

}
