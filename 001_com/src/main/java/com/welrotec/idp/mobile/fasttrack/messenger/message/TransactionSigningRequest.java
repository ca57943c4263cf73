/*
 * Exposes the parsed content of a signing request and turns the user's decision into a response.
 * The app reads getOtpMode to pick the OTP algorithm, then only the getters that mode needs:
 * challenge, amount, currency or data for the CAP modes, and the OCRA challenges, password hash
 * and session for OCRA. None of the nullable getters is guaranteed to carry a value, so each must
 * be checked before use. The OTP computed from them, or null when declining, goes into
 * createResponse together with any meta parameters for the server.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

import java.util.List;
import java.util.Map;

/**
 * A request to sign a transaction with an OTP. The data to sign comes in a signed (and possibly
 * obfuscated) MSP frame; the app computes the OTP it asks for with the token whose user token ID
 * is {@link #getUserTokenIdForSigning()}, and sends it back with {@link #createResponse} and
 * {@link com.welrotec.idp.mobile.fasttrack.messenger.MobileMessageManager#sendMessage}.
 */
public interface TransactionSigningRequest extends IncomingMessage, MessageMeta {

    /**
     * The OTP the request asks for.
     */
    enum OtpMode {
        CAP_MODE1,
        CAP_MODE2,
        /**
         * This is the only mode for which getCapData is documented to carry the data to sign.
         */
        CAP_MODE2_TDS,
        CAP_MODE3,
        OATH_HOTP,
        OATH_TOTP,
        /**
         * The four OCRA getters belong to this mode; any of them may be null when the request does
         * not carry that input.
         */
        OATH_OCRA,
        /**
         * Set when the request's mode matches none of the constants above; with no algorithm to
         * run, the app can still answer REJECTED through createResponse with a null OTP.
         */
        UNSUPPORTED
    }

    /**
     * @return the subject of the message.
     */
    @NonNull
    String getSubject();

    /**
     * @return the locale of the message, such as "en_US".
     */
    @NonNull
    String getLocale();

    /**
     * @return the OTP to compute.
     */
    OtpMode getOtpMode();

    /**
     * @return the user token ID of the token to compute the OTP with.
     */
    int getUserTokenIdForSigning();

    /**
     * @return the CAP challenge, or null if there is none.
     */
    @Nullable
    String getCapChallenge();

    /**
     * @return the CAP amount, or null if there is none.
     */
    @Nullable
    String getCapAmount();

    /**
     * @return the CAP currency, or null if there is none.
     */
    @Nullable
    String getCapCurrency();

    /**
     * @return the data to sign in CAP mode 2 TDS, or null if there is none.
     */
    @Nullable
    List<String> getCapData();

    /**
     * @return the OCRA server challenge, or null if there is none.
     */
    @Nullable
    byte[] getOcraServerChallenge();

    /**
     * @return the OCRA client challenge, or null if there is none.
     */
    @Nullable
    String getOcraClientChallenge();

    /**
     * @return the OCRA password hash, or null if there is none.
     */
    @Nullable
    byte[] getOcraPasswordHash();

    /**
     * @return the OCRA session information, or null if there is none.
     */
    @Nullable
    String getOcraSession();

    /**
     * Creates the answer to this request.
     *
     * @param responseValue the user's answer.
     * @param otp           the OTP computed for the request, or null (for a rejection).
     * @param metaMessage   the parameters to send back to the server, or null.
     * @return the response to send with
     * {@link com.welrotec.idp.mobile.fasttrack.messenger.MobileMessageManager#sendMessage}.
     * @throws FastTrackException if the response cannot be created.
     */
    @NonNull
    TransactionSigningResponse createResponse(@NonNull TransactionSigningResponse.TransactionSigningResponseValue responseValue,
                                              @Nullable String otp,
                                              @Nullable Map<String, String> metaMessage) throws FastTrackException;
}
