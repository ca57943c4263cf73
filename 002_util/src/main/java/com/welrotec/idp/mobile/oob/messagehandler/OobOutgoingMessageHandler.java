package com.welrotec.idp.mobile.oob.messagehandler;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;

/**
 * Interface used to serialize an outgoing message into a byte[]
 * @see OobIncomingMessageHandler
 */
public interface OobOutgoingMessageHandler extends OobMessageHandler {

    /**
     * Serializes the outgoing message into a byte array.
     */
    byte[] serialize(OobOutgoingMessage message) throws OobException;
}
