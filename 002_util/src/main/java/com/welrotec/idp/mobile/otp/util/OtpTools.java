/*
 * Holder with a private constructor that only declares the two ways OTP digits can be scrambled.
 */
package com.welrotec.idp.mobile.otp.util;

/**
 * Tools on OTP values.
 */
public final class OtpTools {

    /**
     * How the digits of an OTP are scrambled.
     */
    public enum ScrambleType {
        VAS,
        RANDOM
    }

    private OtpTools() {
    }
}
