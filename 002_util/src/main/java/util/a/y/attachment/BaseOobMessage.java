/*
 * Shared state for incoming messages: it adds the acknowledgment flag and the expiry date to the
 * ID fields of MessageBase. The setters are package-private, so only code in this package fills
 * them; until then the getters return null or false.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;

import java.util.Date;

/**
 * Base of the incoming messages: the fetch sets the message ID, the provider ID, whether an
 * acknowledgment is requested and the expiry date after the content is read.
 */
public abstract class BaseOobMessage extends MessageBase implements OobIncomingMessage {

    private boolean acknowledgmentRequested;

    /**
     * Stored as given, and getExpirationDate returns this same Date instance, so a caller changing
     * it changes the message.
     */
    private Date expirationDate;

    void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    void setAcknowledgmentRequested(boolean acknowledgmentRequested) {
        this.acknowledgmentRequested = acknowledgmentRequested;
    }

    void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public boolean isAcknowledgmentRequested() {
        return acknowledgmentRequested;
    }

    @Override
    public Date getExpirationDate() {
        return expirationDate;
    }
}
