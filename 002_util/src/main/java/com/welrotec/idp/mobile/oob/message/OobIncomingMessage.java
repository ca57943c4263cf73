package com.welrotec.idp.mobile.oob.message;

import java.util.Date;

/**
 * A message received from the service provider.
 */
public interface OobIncomingMessage extends OobMessage {

    /**
     * @return true if the service provider asks for an acknowledgment of the message.
     */
    boolean isAcknowledgmentRequested();

    /**
     * @return the date after which the message is no longer valid.
     */
    Date getExpirationDate();
}
