package com.welrotec.idp.mobile.otp.dsformatting;

/**
 * Pre-defined result codes of CAP operation Exception codes triggered by
 * this module and are within the range of the OTP Module.
 */
public class DsFormattingResultCode {

    /**
     * The data do not meet the check digit requirements.
     */
    public static final int TOKEN_DS_INVALID_CHECK_DIGIT = 4200;
}
