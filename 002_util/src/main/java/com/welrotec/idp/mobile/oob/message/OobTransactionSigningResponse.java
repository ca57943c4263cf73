/*
 * Built by OobTransactionSigningRequest.createResponse and sent with
 * OobMessageManager.sendMessage; getResponse returns the answer it was created with.
 */
package com.welrotec.idp.mobile.oob.message;

/**
 * The answer of the user to an {@link OobTransactionSigningRequest}.
 */
public interface OobTransactionSigningResponse extends OobOutgoingMessage {

    /**
     * The answer of the user.
     */
    enum OobTransactionSigningResponseValue {
        ACCEPTED,
        REJECTED
    }

    /**
     * @return the answer of the user.
     */
    OobTransactionSigningResponseValue getResponse();
}
