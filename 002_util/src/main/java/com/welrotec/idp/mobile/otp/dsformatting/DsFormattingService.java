package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.otp.OtpModule;

/**
 * Represents service of 'OTP DS formatting'.
 */
public class DsFormattingService {

    /**
     * Gets the instance of DsFormattingService.
     *
     * @param otpModule global module instance
     *
     * @return dsFormattingService this should be used through the application
     */
    public static DsFormattingService create(OtpModule otpModule) {
        return new DsFormattingService(otpModule);
    }

    /**
     * Gets the instance of DsFormattingFactory.
     *
     * @return dsFormattingFactory this should be used through the application
     */
    public DsFormattingFactory getFactory() {
        return createFactory();
    }

    private DsFormattingService() {
    }

    private DsFormattingService(OtpModule module){
    }

    private DsFormattingFactory createFactory(){
        return new DsFormattingFactory();
    }
}
