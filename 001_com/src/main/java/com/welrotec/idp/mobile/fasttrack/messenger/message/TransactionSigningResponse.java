/*
 * Holds the answer built from a signing request: the ACCEPTED or REJECTED value and the meta
 * parameters returned to the server. getMeta is declared non-null even though createResponse
 * accepts a null map.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

import java.util.Map;

/**
 * The answer to a {@link TransactionSigningRequest}, created by
 * {@link TransactionSigningRequest#createResponse}.
 */
public interface TransactionSigningResponse extends OutgoingMessage {

    /**
     * The user's answer to the transaction.
     */
    enum TransactionSigningResponseValue {
        ACCEPTED,
        REJECTED
    }

    /**
     * @return the user's answer.
     */
    @NonNull
    TransactionSigningResponseValue getResponse();

    /**
     * @return the parameters sent back to the server with the answer.
     */
    @NonNull
    Map<String, String> getMeta();
}
