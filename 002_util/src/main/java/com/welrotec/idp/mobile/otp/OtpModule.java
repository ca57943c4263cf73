/*
 * Entry point of the OTP module. Instances come only from the static create method, because the
 * constructor is private.
 */
package com.welrotec.idp.mobile.otp;

/**
 * Entry of the OTP module; the OTP services (CAP, VIC, DS formatting...) are created from it.
 */
public class OtpModule {

    /**
     * Creates the OTP module.
     *
     * @return a new OtpModule.
     */
    public static OtpModule create() {
        return new OtpModule();
    }

    private OtpModule() {
    }
}
