package com.welrotec.idp.mobile.otp;

/**
 * Class with all the result codes used for the OTP Domain.
 */
public class OtpResultCode {
    /**
     * The token cannot be provisioned.
     */
    public static final int PROVISIONING_ERROR = OtpResultDomain.OTP + 1000;

    /**
     * Constructor.
     */
    private OtpResultCode() {
    }
}
