/*
 * Passes message bodies through without parsing. Incoming bytes are wrapped with their MIME type
 * in a RawMessage, and for outgoing messages the content bytes are taken out as they are.
 */
package util.oob2;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobGenericOutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobIncomingMessageHandler;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;

import util.a.y.attachment.RawMessage;

public class RawMessageHandler implements OobIncomingMessageHandler, OobOutgoingMessageHandler {
    @Override
    public OobIncomingMessage deserialize(String mimeType, byte[] body) throws OobException {
        return new RawMessage(mimeType, body);
    }

    @Override
    public byte[] serialize(OobOutgoingMessage msg) throws OobException {
        // The cast requires an OobGenericOutgoingMessage; any other message type throws
        // ClassCastException.
        SecureByteArray content = ((OobGenericOutgoingMessage) msg).getContent();
        // A message with no content serializes to null, not to an empty array.
        return content != null ? content.toByteArray() : null;
    }
}
