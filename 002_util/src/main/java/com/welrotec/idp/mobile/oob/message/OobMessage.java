package com.welrotec.idp.mobile.oob.message;

import java.util.Map;

/**
 * An Out-of-Band message exchanged with a service provider.
 */
public interface OobMessage {

    /**
     * @return the ID of the message.
     */
    String getMessageId();

    /**
     * @return the ID of the service provider the message belongs to.
     */
    String getProviderId();

    /**
     * @return the type of the message.
     */
    String getMessageType();

    /**
     * @return the mime-type of the message content.
     */
    String getMessageMIMEType();

    /**
     * @return the meta data of the message.
     */
    Map<String, String> getMeta();

    /**
     * Wipes the sensitive data of the message.
     */
    void wipe();
}
