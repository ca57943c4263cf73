/*
 * Generic incoming message filled by Gson from the Expose fields: locale, creation time, subject,
 * content type, content bytes and a metadata map on top of the base message. Sensitive values are
 * held as SecureString and SecureByteArray; getters hand out clones or new strings, so a caller
 * can wipe its copy without touching the stored one, and wipe clears the stored ones.
 */
package util.a.y.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobGenericIncomingMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import util.device.probe.SecureStringImpl;

/**
 * An incoming generic message read from JSON.
 */
public class ContentEnvelope extends BaseOobMessage implements OobGenericIncomingMessage {

    @Expose
    @SerializedName(value = "locale")
    private String locale;

    @Expose
    @SerializedName(value = "createTime")
    private Date createTime;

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
    private Map<String, String> meta;

    public String getLocale() {
        return locale;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public SecureString getSubject() {
        // A clone is returned, so wiping the result leaves this message's subject intact; null
        // when the JSON had no subject.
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
        // A new string is built from the content bytes on every call; the overload below takes a
        // charset name instead.
        return content != null ? new SecureStringImpl(content.toByteArray(), true) : null;
    }

    @Override
    public SecureString getContentStr(String charsetName) {
        return content != null ? new SecureStringImpl(content.toByteArray(), charsetName, true) : null;
    }

    @Override
    public String getMessageType() {
        return OobGenericIncomingMessage.class.getSimpleName();
    }

    @Override
    public String getMessageMIMEType() {
        return "application/json";
    }

    @Override
    public Map<String, String> getMeta() {
        // Created on first use, so callers never get null, and changes to the returned map stay in
        // this message.
        if (meta == null) {
            meta = new HashMap<>();
        }
        return meta;
    }

    @Override
    public void wipe() {
        // Only the content and subject are cleared; locale, content type, creation time and meta
        // are left as they are.
        if (content != null) {
            content.wipe();
        }
        if (subject != null) {
            subject.wipe();
        }
    }
}
