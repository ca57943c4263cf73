package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.otp.OtpModule;

import util.device.probe.CodecUtil;
import util.currency.TokenProvider;

public class CapService {

    /**
     * Creates a CapService instance.
     *
     * @param otpModule The module managing CAP token.
     * @return A CapService instance allowing to manage cap tokens.
     */
    public static CapService create(@SuppressWarnings("UnusedParameters") OtpModule otpModule) {
        CodecUtil.requireAllNonNull(otpModule);
        return new CapService(otpModule);
    }

    private CapService(OtpModule otpModule) {
        // Prevent direct creation of the CapService
    }

    /**
     * Get the manager for CAP token
     * @return a CapTokenManager instance allowing to manage CAP tokens
     */
    public CapTokenManager getTokenManager() {
        return createTokenManager();
    }

    /**
     * Get the Cap factory.
     * @return a {@link CapFactory} instance.
     */
    public CapFactory getFactory() {
        return createFactory();
    }

    private CapTokenManager createTokenManager() {
        return new TokenProvider();
    }

    private CapFactory createFactory() {
        return new CapFactory();
    }

}
