/*
 * Incoming request that carries content for the user to accept or reject, with no MSP frame and no
 * OTP. The content can be read as bytes or as a string, in the default or a named charset. Unlike
 * the signing request, createResponse takes only the answer and meta data, and it declares no
 * checked exception.
 */
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Map;

/**
 * A request of the service provider to have a transaction accepted or rejected by the user.
 */
public interface OobTransactionVerifyRequest extends OobIncomingMessage {

    String getLocale();

    SecureString getSubject();

    String getContentType();

    SecureByteArray getContent();

    SecureString getContentStr();

    SecureString getContentStr(String charsetName);

    /**
     * Creates the response to send back.
     *
     * @param response accepted or rejected.
     * @param meta     the meta data of the response.
     * @return the response message.
     */
    OobTransactionVerifyResponse createResponse(OobTransactionVerifyResponse.OobTransactionVerifyResponseValue response,
                                                Map<String, String> meta);
}
