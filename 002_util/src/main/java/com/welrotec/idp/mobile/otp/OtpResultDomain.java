package com.welrotec.idp.mobile.otp;

/**
 * Class with result domains for OTP module.
 */
public class OtpResultDomain {
    /**
     * Base value for OTP result codes. Codes are formed by adding an offset, for example
     * PROVISIONING_ERROR is 3000 + 1000 = 4000.
     */
    public static final int OTP = 0x00000BB8; // 3000

    /**
     * Constructor.
     */
    private OtpResultDomain() {
    }
}
