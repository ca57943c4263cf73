package com.welrotec.idp.mobile.otp.vic;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * VIC Device represents the one that manages the verification of
 * the Verification Issuer Code.
 */
public interface VicDevice {

    /**
     * Verifies the issuer code.
     *
     * @param issuerCode the issuer code to verify
     * @param authInput the authentication input
     * @return true if the verification succeeded, false otherwise
     * @throws IdpException if the verification fails with an error
     */
    boolean verifyIssuerCode(SecureString issuerCode, AuthInput authInput) throws IdpException;

    /**
     * Returns true if the last verification was performed on the last attempt.
     *
     * @return true if the last attempt was reached
     */
    boolean isVerifyLastAttempt() throws IdpException;

    /**
     * Returns true if the VIC verification is blocked.
     *
     * @return true if the VIC verification is blocked
     */
    boolean isVerifyBlocked() throws IdpException;
}
