/*
 * Incoming request whose transaction data sits in an MSP frame; an MspParser from MspFactory can
 * read it into MspData. After an OTP is computed from that data, createResponse builds an
 * OobTransactionSigningResponse, which is then sent with OobMessageManager.sendMessage. When the
 * answer is rejected, the OTP is null.
 */
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.OobException;

/**
 * A request of the service provider to have a transaction signed with an OTP.
 */
public interface OobTransactionSigningRequest extends OobIncomingMessage {

    String getLocale();

    SecureString getSubject();

    /**
     * @return the MSP frame that holds the transaction data.
     */
    SecureByteArray getMspFrame();

    /**
     * Creates the response to send back.
     *
     * @param response accepted or rejected.
     * @param otp      the OTP that signs the transaction; null when rejected.
     * @param meta     the meta data of the response.
     * @return the response message.
     * @throws OobException if the OTP does not match the response value.
     */
    OobTransactionSigningResponse createResponse(OobTransactionSigningResponse.OobTransactionSigningResponseValue response,
                                                 SecureString otp, java.util.Map<String, String> meta) throws OobException;
}
