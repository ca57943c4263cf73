/*
 * Transaction signing request filled by Gson with locale, subject, MSP frame and metadata, and the
 * factory of its reply. createResponse builds a TransactionSigningResponse that carries this
 * request's message ID and provider ID, so the reply is tied to the request it answers.
 */
package util.a.y.attachment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningRequest;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningResponse;

import java.util.Map;

import util.device.probe.CodecUtil;

/**
 * An incoming transaction signing request read from JSON: the MSP frame that holds the
 * transaction data.
 */
public class MessageEnvelope extends BaseOobMessage implements OobTransactionSigningRequest {

    @Expose
    @SerializedName(value = "locale")
    private String locale;

    @Expose
    @SerializedName(value = "subject")
    private SecureString subject;

    @Expose
    @SerializedName(value = "mspFrame")
    private SecureByteArray mspFrame;

    @Expose
    @SerializedName(value = "meta")
    private Map<String, String> meta;

    @Override
    public String getLocale() {
        return locale;
    }

    @Override
    public SecureString getSubject() {
        return subject != null ? subject.clone() : null;
    }

    @Override
    public SecureByteArray getMspFrame() {
        // Cloned, so the caller may wipe the returned frame without wiping the stored one.
        return mspFrame != null ? mspFrame.clone() : null;
    }

    @Override
    public Map<String, String> getMeta() {
        // Returned as read, so it is null when the JSON had no meta field, unlike ContentEnvelope,
        // which creates an empty map.
        return meta;
    }

    @Override
    public OobTransactionSigningResponse createResponse(
            OobTransactionSigningResponse.OobTransactionSigningResponseValue response, SecureString otp,
            Map<String, String> meta) throws OobException {
        // Only the response value is checked; otp and meta may be null and are passed on as given.
        CodecUtil.requireAllNonNull(response);

        TransactionSigningResponse message = new TransactionSigningResponse(response, otp, meta);
        message.setMessageId(getMessageId());
        message.providerId = getProviderId();

        return message;
    }

    @Override
    public String getMessageType() {
        return OobTransactionSigningRequest.class.getSimpleName();
    }

    @Override
    public String getMessageMIMEType() {
        return "application/json";
    }

    @Override
    public void wipe() {
        // Clears only the frame and the subject; locale and meta stay.
        if (mspFrame != null) {
            mspFrame.wipe();
        }
        if (subject != null) {
            subject.wipe();
        }
    }
}
