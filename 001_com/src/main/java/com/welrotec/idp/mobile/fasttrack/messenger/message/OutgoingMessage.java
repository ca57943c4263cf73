/*
 * Adds to Message the kind of a message the app sends; unlike IncomingMessage.Type there is no
 * UNSUPPORTED kind, so every outgoing message has one of these three.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

/**
 * A message to send to the server with
 * {@link com.welrotec.idp.mobile.fasttrack.messenger.MobileMessageManager#sendMessage}.
 */
public interface OutgoingMessage extends Message {

    /**
     * The kinds of outgoing message.
     */
    enum Type {
        GENERIC,
        TRANSACTION_VERIFY_RESPONSE,
        TRANSACTION_SIGNING_RESPONSE
    }

    /**
     * @return the kind of this message.
     */
    @NonNull
    Type getMessageType();
}
