package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;

/**
 * An outgoing message with an arbitrary content type and payload.
 */
public interface GenericOutgoingMessage extends OutgoingMessage {

    /**
     * @return the "MIME" content type of the message. This can be anything according to what the developer wants to do. Naming is up to you.
     * For instance: application/blabla
     */
    public @NonNull String getContentType();

    /**
     * The content of the message
     * @return the raw bytes
     */
    public @NonNull byte[] getContent();

    /**
     * The content of the message interpreted as a String
     * @return the string
     */
    public @NonNull String getContentString();

    /**
     * The content of the message interpreted as a String, with a specific character set
     * @param charset the character set to use
     * @return a string
     */
    public @NonNull String getContentString(@NonNull String charset);

}
