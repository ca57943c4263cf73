package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

/** [Deprecated]
 * {@link BioFingerprintResultCode} is an enumeration of result codes for biofingerprint exceptions.
 *
 */
@Deprecated
public class BioFingerprintResultCode {

    /** Class is not meant to be instantiated */
    private BioFingerprintResultCode() {
    }

    /**
     * Indicates that the authentication succeeded.
     *
     * @see BioFingerprintAuthenticationCallbacks#onSuccess(BioFingerprintAuthInput)
     */
    public static final int SUCCESS = 0;

    /**
     * Indicates that the api level is smaller than 23 and doesn't allow fingerprint usage.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int API_LEVEL_23 = 6200;

    /**
     * Indicates that no fingerprint sensor was found.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int NO_FINGERPRINT_SENSOR = 6201;

    /**
     * Indicates that the user has not registered any fingerprint.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int NO_FINGERPRINTS_REGISTERED = 6202;

    /**
     * Indicates that an unexpected null reference was encountered.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int UNEXPECTED_NULL_REFERENCE = 6203;

    /**
     * Indicates an invalid key for fingerprint authentication.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int INVALID_KEY_EXCEPTION = 6204;

    /**
     * Indicates an invalid key specification for fingerprint authentication.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int INVALID_KEY_SPEC_EXCEPTION = 6205;

    /**
     * Indicates an invalid algorithm parameter for the key generation.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int INVALID_ALGORITHM_PARAMETER_EXCEPTION = 6206;

    /**
     * Indicates that the requested operation is not implemented.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int NOT_IMPLEMENTED = 6207;

    /**
     * Indicates that the key hasn't been found.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int NO_KEY_EXCEPTION = 6208;

    /**
     * Indicates that the BioFingerprintAuthenticationCallbacks reference is null.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int BIOFINGERPRINTAUTHENTICATIONCALLBACK_NULL_REFERENCE = 6209;

    /**
     * Indicates that the fingerprint mode was not activated for the {@link Authenticatable}.
     *
     * @see Authenticatable#activateAuthMode(AuthMode, AuthInput)
     * @see Authenticatable#getActivatedModes()
     */
    public static final int BIOFINGERPRINTAUTHMODE_NOT_ACTIVATED = 6210;

    /**
     * Indicates that there is no token for this {@link Authenticatable}.
     *
     * @see Authenticatable#activateAuthMode(AuthMode, AuthInput)
     * @see Authenticatable#getActivatedModes()
     */
    public static final int NO_TOKEN =  6211;

    /**
     * Indicates an illegal block size during encryption.
     *
     */
    public static final int ILLEGALBLOCKSIZE_EXCEPTION =  6212;

    /**
     * Indicates that no UUID is available.
     *
     */
    public static final int NO_UUID =  6213;

    /**
     * Indicates that no information was found for a specific UUID in the database.
     *
     */
    public static final int NO_UUID_IN_DB =  6214;

    /**
     * Indicates that there is no token for this {@link Authenticatable} in cache.
     *
     * @see Authenticatable#activateAuthMode(AuthMode, AuthInput)
     * @see Authenticatable#getActivatedModes()
     */
    public static final int NO_CACHE =  6215;

    /**
     * Indicates that the key has been permanently invalidated.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int PERMANENTLY_KEY_INVALIDATED_EXCEPTION =  6216;

    /**
     * Indicates that the deletion of all the tokens failed.
     *
     * @see Authenticatable#deactivateAuthMode(AuthMode)
     */
    public static final int DEACTIVATE_ALL_TOKENS_ERROR =  6217;

    /**
     * Indicates that the authentication failed at the native layer.
     *
     * @see BioFingerprintAuthenticationCallbacks#onError(IdpException)
     */
    public static final int BIOFP_NATIVE_FAILURE =  6218;

    /**
     * Indicates that the initialization of the Asymmetric Cipher failed.
     *
     */
    public static final int FAILED_INIT_ASYM_CIPHER =  6219;

}
