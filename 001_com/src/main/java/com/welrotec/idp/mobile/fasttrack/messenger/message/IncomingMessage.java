/*
 * Adds to Message the kind of a fetched message, whether the server asks for an acknowledgement,
 * and the expiry date, all of which the app reads before it handles or acknowledges the message.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

import java.util.Date;

/**
 * A message fetched from the server with
 * {@link com.welrotec.idp.mobile.fasttrack.messenger.MobileMessageManager#fetchMessage}.
 */
public interface IncomingMessage extends Message {

    /**
     * The kinds of incoming message.
     */
    enum Type {
        GENERIC,
        /**
         * The two transaction kinds pair with OutgoingMessage.Type TRANSACTION_VERIFY_RESPONSE and
         * TRANSACTION_SIGNING_RESPONSE, the answers that are sent back.
         */
        TRANSACTION_VERIFY_REQUEST,
        TRANSACTION_SIGNING_REQUEST,
        UNSUPPORTED
    }

    /**
     * @return the kind of this message.
     */
    @NonNull
    Type getMessageType();

    /**
     * @return true if the server asks for an acknowledgement of this message, see
     * {@link com.welrotec.idp.mobile.fasttrack.messenger.MobileMessageManager#acknowledgeMessage}.
     */
    boolean isAcknowledgmentRequested();

    /**
     * @return the date after which the message is no longer valid.
     */
    @NonNull
    Date getExpirationDate();
}
