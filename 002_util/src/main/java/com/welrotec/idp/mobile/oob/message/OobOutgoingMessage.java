package com.welrotec.idp.mobile.oob.message;

/**
 * A message sent to the service provider.
 */
public interface OobOutgoingMessage extends OobMessage {

    /**
     * Sets the ID of the message.
     *
     * @param messageId the message ID.
     */
    void setMessageId(String messageId);
}
