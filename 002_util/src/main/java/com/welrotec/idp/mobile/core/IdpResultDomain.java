package com.welrotec.idp.mobile.core;

/**
 * IDP result domain.
 *
 */
@SuppressWarnings("unused")
public class IdpResultDomain {

    //region Constants

    /**
     * IdP Domain of errors.
     */
    public static final int IDP = 1000;

    /**
     * Password management error domain.
     */
    public static final int PASSWORD_MANAGEMENT = 1001;

    /**
     * Fingerprint error domain.
     */
    public static final int FINGERPRINT = 1002;

    /**
     * Error domain for the secure storage.
     */
    public static final int SECURE_STORAGE = 1003;

    /**
     * Error domain for the secure key pad.
     */
    public static final int SECURE_KEY_PAD = 1004;

    /**
     * License error domain.
     */
    public static final int LICENSE = 1005;

    /**
     * MSP domain.
     */
    public static final int MSP_DOMAIN = 1008;

    /**
     * Secure Random error domain.
     */
    public static final int SECURE_RANDOM = 1010;

    //endregion

}
