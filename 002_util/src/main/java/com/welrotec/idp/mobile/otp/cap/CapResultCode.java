package com.welrotec.idp.mobile.otp.cap;

/**
 * Result code used for exceptions related to CAP token.
 *
 */
public class CapResultCode {
    /**
     * Result code used for {@link com.welrotec.idp.mobile.otp.cap.WrappedCounterException}. Indicates that a software
     * token has experienced a Cap counter wrapping.
     */
    public static final int TOKEN_WRAPPED_COUNTER = 4100;
}
