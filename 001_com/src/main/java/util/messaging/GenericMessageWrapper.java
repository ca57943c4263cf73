/*
 * Adapts an OOB generic incoming message to the FastTrack GenericIncomingMessage interface. The
 * constructor stores the message in the message field inherited from IncomingMessageWrapper, and
 * each content getter casts it back to read from it.
 */
package util.messaging;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericIncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobGenericIncomingMessage;

import util.fasttrack.bridge.ArgChecks;

/**
 * Exposes an OobGenericIncomingMessage as a GenericIncomingMessage; every getter reads from the
 * wrapped message.
 */
public class GenericMessageWrapper extends IncomingMessageWrapper implements GenericIncomingMessage {

    public GenericMessageWrapper(OobGenericIncomingMessage msg) {
        // The field is typed in the base class, so the getters cast it back; this constructor is
        // what guarantees the cast holds.
        this.message = msg;
    }

    @Override
    @NonNull
    public String getContentType() {
        return ((OobGenericIncomingMessage) this.message).getContentType();
    }

    @Override
    @NonNull
    public byte[] getContent() {
        // The secure byte array is turned into a plain byte array for the caller.
        return ((OobGenericIncomingMessage) this.message).getContent().toByteArray();
    }

    @Override
    @NonNull
    public String getContentString() {
        return ((OobGenericIncomingMessage) this.message).getContentStr().toString();
    }

    @Override
    @NonNull
    public String getContentString(@NonNull String charset) {
        ArgChecks.checkNotNull(charset);
        // A null charset is refused before the wrapped message is read.
        return ((OobGenericIncomingMessage) this.message).getContentStr(charset).toString();
    }

    @NonNull
    @Override
    public IncomingMessage.Type getMessageType() {
        // Always GENERIC, whatever the wrapped message's MIME type.
        return IncomingMessage.Type.GENERIC;
    }

    @Override
    public String getMessageMIMEType() {
        return this.message.getMessageMIMEType();
    }
}
