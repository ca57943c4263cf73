/*
 * Mirrors TransactionSigningResponse for verify requests: the user's ACCEPTED or REJECTED value
 * plus the meta parameters returned to the server, with getMeta declared non-null.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * The answer to a {@link TransactionVerifyRequest}, created by
 * {@link TransactionVerifyRequest#createResponse}.
 */
public interface TransactionVerifyResponse extends OutgoingMessage {

    /**
     * The user's answer to the transaction.
     */
    enum TransactionVerifyResponseValue {
        ACCEPTED,
        REJECTED
    }

    /**
     * @return the user's answer.
     */
    @NonNull
    TransactionVerifyResponseValue getResponse();

    /**
     * @return the parameters sent back to the server with the answer.
     */
    @NonNull
    Map<String, String> getMeta();
}
