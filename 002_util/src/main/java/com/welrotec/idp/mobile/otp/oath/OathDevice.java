package com.welrotec.idp.mobile.otp.oath;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * Generates the OATH OTPs (HOTP, TOTP, OCRA) of a token.
 */
public interface OathDevice {

    /**
     * Generates an event based OTP (OATH-HOTP).
     *
     * @param authInput the input unlocking the token.
     * @return the OTP.
     * @throws IdpException if the OTP could not be generated.
     */
    SecureString getHotp(AuthInput authInput) throws IdpException;

    /**
     * Generates a time based OTP (OATH-TOTP).
     *
     * @param authInput the input unlocking the token.
     * @return the OTP.
     * @throws IdpException if the OTP could not be generated.
     */
    SecureString getTotp(AuthInput authInput) throws IdpException;

    /**
     * Generates a challenge/response OTP (OATH-OCRA).
     *
     * @param authInput                   the input unlocking the token.
     * @param serverChallengeQuestion     the challenge question of the server.
     * @param clientChallengeQuestion     the challenge question of the client, or null.
     * @param passwordHash                the password hash, or null when the suite has none.
     * @param session                     the session information, or null when the suite has none.
     * @return the OTP.
     * @throws IdpException if the OTP could not be generated.
     */
    SecureString getOcraOtp(AuthInput authInput, SecureByteArray serverChallengeQuestion,
                            SecureByteArray clientChallengeQuestion, SecureByteArray passwordHash,
                            SecureByteArray session) throws IdpException;

    /**
     * Hashes a password with the OCRA password hash algorithm of the settings.
     *
     * @param password the password.
     * @return the hash, or null when the settings use no password hash.
     */
    SecureString getOcraPasswordHash(SecureString password);

    /**
     * @return the number of seconds the last time based OTP stays valid.
     */
    int getLastOtpLifespan();
}
