package com.welrotec.idp.mobile.oob.messagehandler;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;

/**
 * Interface to handle incoming message, identified by its mime-type. Ie, the process to deserialize the
 * incoming message is mime-type specific.
 */
public interface OobIncomingMessageHandler extends OobMessageHandler {

    /**
     * Deserializes a payload of the given mime-type into an {@link OobIncomingMessage}.
     * @param mimeType the mime-type of the payload
     * @param payload byte[] the message format is specific to an implementation
     */
    OobIncomingMessage deserialize(String mimeType, byte[] payload) throws OobException;


}
