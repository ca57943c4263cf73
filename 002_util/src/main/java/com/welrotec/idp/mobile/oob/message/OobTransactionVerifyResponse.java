/*
 * Declares the outgoing message that carries the user's verdict on a transaction verification
 * request, as one of exactly two enum values.
 */
package com.welrotec.idp.mobile.oob.message;

/**
 * The answer of the user to an {@link OobTransactionVerifyRequest}.
 */
public interface OobTransactionVerifyResponse extends OobOutgoingMessage {

    /**
     * The answer of the user.
     */
    enum OobTransactionVerifyResponseValue {
        ACCEPTED,
        REJECTED
    }

    /**
     * @return the answer of the user.
     */
    OobTransactionVerifyResponseValue getResponse();
}
