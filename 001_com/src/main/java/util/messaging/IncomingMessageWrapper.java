/*
 * Adapts an OOB incoming message to the IncomingMessage interface by forwarding each call to the
 * wrapped message. The class is abstract and the field is package-private, so a subclass in this
 * package must assign it before any call.
 */
package util.messaging;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;

import java.util.Date;

public abstract class IncomingMessageWrapper implements IncomingMessage {

    OobIncomingMessage message;

    @Override
    public boolean isAcknowledgmentRequested() {
        return message.isAcknowledgmentRequested();
    }

    @NonNull
    @Override
    public Date getExpirationDate() {
        return message.getExpirationDate();
    }

    /**
     * Gives code in this package the raw OOB message.
     */
    OobIncomingMessage getOobMessage() {
        return message;
    }

    @Override
    public String getMessageId() {
        return message.getMessageId();
    }

    @Override
    public String getProviderId() {
        return message.getProviderId();
    }

    @Override
    public void wipe() {
        message.wipe();
    }
}
