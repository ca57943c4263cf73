package com.welrotec.idp.mobile.otp.vic;

public class VicResultCode {
    // For all VIC related error
    public static final int TOKEN_VIC_RELATED_ERROR = 4300;
}
