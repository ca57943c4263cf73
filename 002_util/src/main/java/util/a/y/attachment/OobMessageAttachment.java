/*
 * Holds one message attachment: a subject, a content type, binary content and a string metadata
 * map, with Gson annotations marking the fields for JSON. The constructor and both content getters
 * clone the content, so callers do not share the stored content object. wipe clears only the
 * content and the subject.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobUserMessageAttachment;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import util.device.probe.SecureStringImpl;

/**
 * Generic implementation of interface for message attachment.
 */
public class OobMessageAttachment implements OobUserMessageAttachment {

    @Expose
    @SerializedName(value = "subject")
    private SecureString subject;

    @Expose
    @SerializedName(value = "contentType")
    private String contentType;

    @Expose
    @SerializedName(value = "content")
    private SecureByteArray content;

    @Expose
    @SerializedName(value = "meta")
    private Map<String,String> meta;

    /**
     * A null content stays null. A non-null metaData map is stored by reference, not copied; a
     * null one becomes an empty map.
     */
    OobMessageAttachment( SecureString subject, String contentType, SecureByteArray content, Map<String, String> metaData ) {
        this.subject = subject;
        this.contentType = contentType;
        this.content = content != null ? content.clone() : null;

        if ( metaData != null ) {
            meta = metaData;
        } else {
            meta = new HashMap<>();
        }
    }

    @Override
    public SecureString getSubject() {
        // Returns a clone, so wiping the returned value leaves the stored subject alone.
        return subject != null ? subject.clone() : null;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public SecureByteArray getContent() {
        return content != null ? content.clone() : null;
    }

    @Override
    public SecureString getContentStr() {
        // Builds a new string from the content bytes on each call; null content gives null.
        return content != null ? new SecureStringImpl(content.toByteArray(), true) : null;
    }

    @Override
    public SecureString getContentStr(String charset) {
        return content != null ? new SecureStringImpl(content.toByteArray(), charset, true) : null;
    }
    
    @Override
    public Map<String, String> getMeta() {
        // Deserialization can leave meta null even though the constructor never does, so it is
        // created here on first access.
        if (meta == null) {
            meta = new HashMap<>();
        }
        // Returns the live map, so changes the caller makes show up in this attachment.
        return meta;
    }

    @Override
    public void wipe() {
        // contentType and meta are left as they are.
        if (content != null) {
            content.wipe();
        }
        if (subject != null) {
            subject.wipe();
        }
    }
}
