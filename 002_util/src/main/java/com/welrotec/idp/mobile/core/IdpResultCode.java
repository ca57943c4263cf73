package com.welrotec.idp.mobile.core;

/**
 * IDP result codes.
 *
 */
@SuppressWarnings("unused")
public class IdpResultCode {

    //region Constants

    /**
     * Operation successfully completed.
     */
    public static final int SUCCESS = 0;

    /**
     * Token operation has failed.
     */
    public static final int TOKEN_STORAGE_OPERATION_FAILED = 3000;

    /**
     * A network error occurred.
     */
    public static final int TOKEN_NETWORK_ERROR = 3001;

    /**
     * The PIN does not match the PIN rules.
     */
    public static final int TOKEN_PIN_RULE_ERROR = 3002;

    /**
     * Reading data for fingerprint verification failed.
     */
    public static final int FINGERPRINT_FAILED_TO_READ_DATA = 3100;

    /**
     * A fingerprint clone attack was detected.
     */
    public static final int FINGERPRINT_CLONE_ATTACK_DETECTED = 3101;

    /**
     * The fingerprint permission was not granted.
     */
    public static final int FINGERPRINT_PERMISSION_NOT_GRANTED = 3102;

    /**
     * Fingerprint policy update failed because the policy is identical.
     */
    public static final int FINGERPRINT_UPDATE_FAILED_IDENTICAL_POLICY = 3103;

    /**
     * The requested password ID has not been found in the storage.
     */
    public static final int PASSWORD_MANAGER_UNKNOWN_PASSWORD_ID = 3200;

    /**
     * The password ID is already in the storage.
     */
    public static final int PASSWORD_MANAGER_DUPLICATE_PASSWORD_ID = 3201;

    /**
     * The password ID is already assigned to a domain.
     */
    public static final int PASSWORD_MANAGER_PASSWORD_ID_ASSIGNED_TO_DOMAIN = 3202;

    /**
     * The password ID already has a password.
     */
    public static final int PASSWORD_MANAGER_PASSWORD_ID_ALREADY_HAS_PASSWORD = 3203;

    /**
     * There is no password for the requested password ID.
     */
    public static final int PASSWORD_MANAGER_PASSWORD_ID_HAS_NO_PASSWORD = 3204;

    /**
     * An invalid password has been entered.
     */
    public static final int PASSWORD_MANAGER_INVALID_PASSWORD = 3205;

    /**
     * The domain of the password was already associated with a password ID.
     */
    public static final int PASSWORD_MANAGER_PASSWORD_DOMAIN_ALREADY_HAS_PASSWORD_ID = 3206;

    /**
     * The domain of the password was not associated with any password ID.
     */
    public static final int PASSWORD_MANAGER_PASSWORD_DOMAIN_HAS_NO_PASSWORD_ID = 3207;

    /**
     * The password ID associated with the domain is different.
     */
    public static final int PASSWORD_MANAGER_PASSWORD_DOMAIN_HAS_DIFFERENT_PASSWORD_ID = 3208;

    /**
     * The password domain is already connected to this password ID.
     */
    public static final int PASSWORD_MANAGER_PASSWORD_DOMAIN_ALREADY_HAS_THIS_PASSWORD_ID = 3209;

    /**
     * The password manager is in an illegal internal state.
     */
    public static final int PASSWORD_MANAGER_ILLEGAL_INTERNAL_STATE = 3210;

    /**
     * A password has already been entered.
     */
    public static final int PASSWORD_MANAGER_PASSWORD_ALREADY_ENTERED = 3211;

    /**
     * A password has not been entered.
     */
    public static final int PASSWORD_MANAGER_PASSWORD_NOT_ENTERED = 3212;

    /**
     * The operation is invalid for the password manager.
     */
    public static final int PASSWORD_MANAGER_INVALID_OPERATION = 3213;

    /**
     * The password domain was not found.
     */
    public static final int PASSWORD_MANAGER_PASSWORD_DOMAIN_NOT_FOUND = 3214;

    /**
     * An invalid fingerprint.
     */
    public static final int PASSWORD_MANAGER_INVALID_FINGERPRINT = 3215;

    /**
     * Password storage migration failed.
     */
    public static final int PASSWORD_MANAGER_MIGRATION_FAILURE = 3216;

    /**
     * A failure with secure storage.
     */
    public static final int SECURE_STORAGE_ERROR = 3217;

    /**
     * The property does not exists inside the secure storage.
     */
    public static final int SECURE_STORAGE_PROPERTY_NOT_EXIST = 3218;

    /**
     * An object with the identifier already exists in the secure storage with different security.
     */
    public static final int SECURE_STORAGE_WITH_IDENTIFIER_EXISTS_WITH_DIFFERENT_SECURITY = 3219;

    /**
     * A secure storage crypto error.
     */
    public static final int SECURE_STORAGE_CRYPTO_ERROR = 3220;

    /**
     * Secure Keypad error occured.
     */
    public static final int SECURE_KEY_PAD_ERROR = 3221;

    /**
     * The entitlement is invalid.
     */
    public static final int ENTITLEMENT_INVALID = 3222;

    /**
     * The entitlement does not contain quantity information.
     */
    public static final int ENTITLEMENT_NO_QUANTITY = 3223;

    /**
     * The entitlement enforcement is invalid.
     */
    public static final int ENTITLEMENT_INVALID_ENFORCEMENT = 3224;

    /**
     * The entitlement does not have a feature.
     */
    public static final int ENTITLEMENT_NO_FEATURE = 3225;

    /**
     * License XML error.
     */
    public static final int LICENSE_XML_ERROR = 3226;

    /**
     * File write error.
     */
    public static final int FILE_WRITE_ERROR = 3227;

    /**
     * The password manager storage is not open.
     */
    public static final int PASSWORD_MANAGER_STORAGE_NOT_OPEN = 3228;

    /**
     * License internal error.
     */
    public static final int LICENSE_INTERNAL = 3222;

    /**
     * A password manager native failure.
     */
    public static final int PASSWORD_MANAGER_NATIVE_FAILURE = 3223;

    /**
     * The product key is invalid.
     */
    public static final int PRODUCT_KEY_INVALID = 3229;

    /**
     * The policy is invalid.
     */
    public static final int POLICY_INVALID = 3230;

    /**
     * The PIN policy is not allowed.
     */
    public static final int PIN_POLICY_NOT_ALLOWED = 3231;

    /**
     * A token policy error.
     */
    public static final int TOKEN_POLICY_ERROR = 3232;

    /**
     * The token is not supported.
     */
    public static final int TOKEN_IS_NOT_SUPPORTED = 3233;

    /**
     * The key needs to be provisioned again.
     */
    public static final int KEY_NEED_TO_REPROVISION = 3234;

    /**
     * Library needs to be upgraded in order to proceed.
     */
    public static final int LIBRARY_NEED_TO_UPGRADE = 3235;

    /**
     * Unknown key format.
     */
    public static final int KEY_FORMAT_UNKNOWN = 3236;

    /**
     * Secure Random failed to generate random data.
     */
    public static final int SECURE_RANDOM_GENERATION_FAILED = 3237;

    /**
     * Secure Random self test failed.
     */
    public static final int SECURE_RANDOM_SELF_TEST_FAILED = 3238;

    /**
     * Hooking parser failed.
     */
    public static final int SECURITY_DETECTOR_HOOKING_PARSER_FAILED = 3300;

    /**
     * Internal error of security detector.
     */
    public static final int SECURITY_DETECTOR_HOOKING_INTERNAL_ERROR = 3301;

    /**
     * Hooking framework detection failed.
     */
    public static final int SECURITY_DETECTOR_HOOKING_FRAMEWORK_DETECTION_FAILED = 3302;

    /**
     * Debugger detection failed.
     */
    public static final int SECURITY_DETECTOR_DEBUGGER_DETECTION_FAILED = 3303;

    //endregion

}
