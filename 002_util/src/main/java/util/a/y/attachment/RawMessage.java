/*
 * Generic incoming message whose body is kept as received bytes under a caller-given mime type.
 * The content is wrapped once in SecureBytes; getters return clones or new strings built from it,
 * and a null body makes every content getter return null.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobGenericIncomingMessage;

import java.util.HashMap;
import java.util.Map;

import util.device.probe.SecureBytes;
import util.device.probe.SecureStringImpl;

/**
 * An incoming message whose mime-type has no registered handler: the content is kept as it came.
 */
public class RawMessage extends BaseOobMessage implements OobGenericIncomingMessage {

    private final String mimeType;

    private final SecureByteArray content;

    /**
     * Always present and starts empty; nothing in this class fills it, and callers may add to it.
     */
    private final Map<String, String> meta = new HashMap<>();

    public RawMessage(String mimeType, byte[] body) {
        this.mimeType = mimeType;
        this.content = body != null ? new SecureBytes(body, false) : null;
    }

    @Override
    public String getMessageType() {
        return OobGenericIncomingMessage.class.getSimpleName();
    }

    @Override
    public String getMessageMIMEType() {
        return mimeType;
    }

    @Override
    public String getContentType() {
        // The content type and the MIME type are the same value here.
        return mimeType;
    }

    @Override
    public SecureByteArray getContent() {
        return content != null ? content.clone() : null;
    }

    @Override
    public SecureString getContentStr() {
        return content != null ? new SecureStringImpl(content.toByteArray(), true) : null;
    }

    @Override
    public SecureString getContentStr(String charsetName) {
        return content != null ? new SecureStringImpl(content.toByteArray(), charsetName, true) : null;
    }

    @Override
    public Map<String, String> getMeta() {
        return meta;
    }

    @Override
    public void wipe() {
        // The content is the only secure value held here, so it is the only thing cleared.
        if (content != null) {
            content.wipe();
        }
    }
}
