/*
 * Represents a transaction-verification request message whose locale, content type, content bytes,
 * subject and metadata are mapped to JSON through Gson annotations. The secure getters hand out
 * the `clone()` result of the stored fields or a new `SecureStringImpl` built from the content
 * bytes. `createResponse` links a `TransactionVerifyResponse` to this request by reusing its
 * message id and provider id. `wipe` clears the secure fields when the message is no longer
 * needed.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyRequest;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyResponse;

import java.util.HashMap;
import java.util.Map;

import util.sdk.core.codec.CharCipher;
import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransactionVerifyRequest
        extends BaseOobMessage
        implements OobTransactionVerifyRequest
{
    @Expose
    @SerializedName(value = "locale")
    private String locale;
    @Expose
    @SerializedName(value = "contentType")
    private String contentType;
    @Expose
    @SerializedName(value = "content")
    private SecureByteArray content;
    @Expose
    @SerializedName(value = "subject")
    private SecureString subject;

    /**
     * May stay null until `getMeta` creates it, so direct readers of this protected field must
     * handle null.
     */
    @Expose
    @SerializedName(value = "meta")
    protected Map<String, String> meta;

    /**
     * All three masks are XOR-ed into every character that `decode` produces.
     */
    private static long longMask = 0L;
    private static int intMask = 515215213;
    private static char charMask = '\0';

    @Override
    public String getLocale()
    {
        return this.locale;
    }

    @Override
    public String getContentType()
    {
        return this.contentType;
    }

    @Override
    public SecureByteArray getContent()
    {
        // Returns null when no content was set; otherwise returns the `clone()` result rather than
        // the stored field.
        if (this.content == null)
        {
            return null;
        }
        return this.content.clone();
    }

    @Override
    public SecureString getContentStr()
    {
        if (this.content != null)
        {
            // Each call builds a new `SecureStringImpl` from the content bytes; the overload below
            // also passes a charset name.
            return new SecureStringImpl(this.content.toByteArray(), true);
        }
        return null;
    }

    @Override
    public SecureString getContentStr(String charsetName)
    {
        if (this.content != null)
        {
            return new SecureStringImpl(this.content.toByteArray(), charsetName, true);
        }
        return null;
    }

    @Override
    public SecureString getSubject()
    {
        if (this.subject == null)
        {
            return null;
        }
        return this.subject.clone();
    }

    @Override
    public OobTransactionVerifyResponse createResponse(OobTransactionVerifyResponse.OobTransactionVerifyResponseValue response, Map<String, String> meta)
    {
        // Rejects a missing response value before any response object is built.
        CodecUtil.requireAllNonNull(response);

        TransactionVerifyResponse message = new TransactionVerifyResponse(response, meta);
        // Copying the message id and provider id ties the reply to this request; the caller's meta
        // map is passed through unchanged.
        message.setMessageId(getMessageId());
        message.providerId = getProviderId();

        return message;
    }

    @Override
    public String getMessageType()
    {
        // Interning makes repeated calls return one shared `String` instance for the type name.
        return decode(509932936, "", '\u7176', "", "\0\0\0\0").intern();
    }

    @Override
    public Map<String, String> getMeta()
    {
        // Lazily creates the map, so changes a caller makes to the returned map end up in this
        // message's serialized meta.
        if (this.meta == null)
        {
            this.meta = new HashMap<>();
        }
        return this.meta;
    }

    @Override
    public String getMessageMIMEType()
    {
        return decode(-1639021978, "", '\ue82f', "", "\0\0\0\0").intern();
    }

    @Override
    public void wipe()
    {
        // Either field may be absent, so each is wiped only when present.
        if (this.content != null)
        {
            this.content.wipe();
        }
        if (this.subject != null)
        {
            this.subject.wipe();
        }
    }

    // Deobfuscates a string constant: key and state are advanced per character and XOR-ed into the cipher text.
    private static String decode(int seed, String keyText, char keyMask, String cipherText, String stateText)
    {
        char[] state = stateText != null ? stateText.toCharArray() : null;
        char[] cipher = cipherText != null ? cipherText.toCharArray() : null;
        char[] key = keyText != null ? keyText.toCharArray() : null;

        char[] keyCopy = key.clone();
        char[] stateCopy = state.clone();
        keyCopy[0] ^= keyMask;
        stateCopy[2] += (char) seed;

        int length = cipher.length;
        char[] result = new char[length];
        // One output character is produced per cipher character, so the result is as long as
        // `cipherText`.
        for (int index = 0; index < length; index++)
        {
            CharCipher.round(keyCopy, stateCopy, index);
            result[index] = (char) (int) (cipher[index] ^ keyCopy[(index + 3) % 4] ^ longMask ^ intMask ^ charMask);
        }
        return new String(result);
    }
}
