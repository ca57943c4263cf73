package com.welrotec.idp.mobile.fasttrack.protector.oath;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.TokenDevice;

/**
 * This interface is used to generate OTPs for the token devices created using a
 * {@link com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector}.
 */

public interface OathTokenDevice extends TokenDevice
{

    /**
     * Generates an OTP. Used for OATH-HOTP algorithm.
     *
     * @param pin to be used before generating OTP. Providing a wrong pin here might give an invalid OTP
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */
    String getOtp(@NonNull String pin) throws FastTrackException;

    /**
     * Generates an OTP. Used for OATH-HOTP algorithm.
     *
     * @param authInput for OTP generation.
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */
    String getOtp(@NonNull ProtectorAuthInput authInput) throws FastTrackException;

    /**
     * Returns the amount of time the last generated OTP is valid for (in seconds).
     * Used for OATH-TOTP algorithm.
     *
     * @return the OTP's life span in seconds.
     */
    int getLastOtpLifeSpan();

    /**
     * Generates an OCRA OTP (OATH-OCRA algorithm).
     *
     * @param pin       to be used before generating OTP. Providing a wrong pin here might give an invalid OTP
     * @param suite     the suite (of key, data and crypto functions...) used to generate the response.
     *                  (for example OCRA-1:HOTP-SHA256-6:QA08-T1M)
     * @param challenge the challenge used to generate the response.
     * @param pinHash        the pinHash used to generate the response if needed.
     *                  (see getOcraPasswordHash(String))
     * @param sessionInfo the sessionInfo is used when the challenge parameter is not found in the suite.
     *                  This information depends on the application.
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */
    String getOcraOtp(@NonNull String pin, @NonNull String suite, @Nullable String challenge, @Nullable byte[] pinHash,
                      @Nullable String sessionInfo) throws FastTrackException;

    /**
     * Generates an OCRA OTP (OATH-OCRA algorithm).
     *
     * @param authInput for OTP generation.
     * @param suite     the suite (of key, data and crypto functions...) used to generate the response.
     *                  (for example OCRA-1:HOTP-SHA256-6:QA08-T1M)
     * @param challenge the challenge used to generate the response.
     * @param pinHash        the pinHash used to generate the response if needed.
     *                  (see getOcraPasswordHash(String))
     * @param sessionInfo the sessionInfo is used when the challenge parameter is not found in the suite.
     *                  This information depends on the application.
     * @return generated OTP or an exception if the algorithm for OTP generation is not supported.
     * @throws FastTrackException
     */

    String getOcraOtp(@NonNull ProtectorAuthInput authInput, @NonNull String suite, @Nullable String challenge, @Nullable byte[] pinHash,
                      @Nullable String sessionInfo) throws FastTrackException;

    /**
     * Calculates the PIN Hash based on the PIN.
     *
     * @param pin  The PIN to be used for calculating the Hash
     * @return Returns the calculated Hash
     */
    @NonNull
    byte[] getOcraPasswordHash(@NonNull String pin);
}
