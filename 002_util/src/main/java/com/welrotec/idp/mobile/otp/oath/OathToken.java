package com.welrotec.idp.mobile.otp.oath;

import com.welrotec.idp.mobile.otp.Token;

/**
 * OTP token of the OATH family (HOTP, TOTP, OCRA).
 */
public interface OathToken extends Token {

    /**
     * What the token is provisioned for.
     */
    enum TokenCapability {
        /** One seed, for OTP generation. */
        OTP,
        /** Two seeds sent as one secret, for OTP and dynamic CVV generation. */
        DUAL_SEED
    }
}
