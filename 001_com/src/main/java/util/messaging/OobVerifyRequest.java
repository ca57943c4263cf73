/*
 * Adapts an OobTransactionVerifyRequest, held in the inherited message field, to the
 * TransactionVerifyRequest interface. Each getter casts message and forwards to the wrapped
 * request, turning content into byte arrays or strings, and createResponse builds a
 * TransactionVerifyResponder over the same message. The MIME type is produced at run time by
 * decodeString, which XORs characters against a key stream stepped by ArrayMixer and mixed with
 * the three static fields.
 */
package util.messaging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.view.ViewConfiguration;

import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyRequest;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyResponse;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyRequest;

import java.util.Map;

import util.fasttrack.bridge.ArgChecks;
import util.fasttrack.bridge.codec.ArrayMixer;

public class OobVerifyRequest extends IncomingMessageWrapper implements TransactionVerifyRequest {
    /**
     * The three static fields are shared by every instance and are folded into every character
     * decodeString produces.
     */
    private static long seedLong = 0L;
    private static int modulus = 0;
    private static char xorKey = '\u4e87';

    /**
     * Every getter casts message back to OobTransactionVerifyRequest, so it relies on this
     * constructor setting it.
     */
    public OobVerifyRequest(OobTransactionVerifyRequest msg) {
        this.message = msg;
    }

    @Override
    @NonNull
    public String getLocale() {
        return ((OobTransactionVerifyRequest) this.message).getLocale();
    }

    @Override
    @NonNull
    public String getContentType() {
        return ((OobTransactionVerifyRequest) this.message).getContentType();
    }

    @Override
    @NonNull
    public byte[] getContent() {
        return ((OobTransactionVerifyRequest) this.message).getContent().toByteArray();
    }

    @Override
    @NonNull
    public String getContentString() {
        return ((OobTransactionVerifyRequest) this.message).getContentStr().toString();
    }

    @Override
    @NonNull
    public String getContentString(@NonNull String charset) {
        // Rejects a null charset before it reaches the wrapped request.
        ArgChecks.checkNotNull(charset);
        return ((OobTransactionVerifyRequest) this.message).getContentStr(charset).toString();
    }

    @Override
    @NonNull
    public String getSubject() {
        return ((OobTransactionVerifyRequest) this.message).getSubject().toString();
    }

    @Override
    @NonNull
    public TransactionVerifyResponse createResponse(
            @NonNull TransactionVerifyResponse.TransactionVerifyResponseValue result, @Nullable Map<String, String> info) {
        // Only result is checked; info may be null and is handed to the responder unchanged.
        ArgChecks.checkNotNull(result);
        return new TransactionVerifyResponder(this.message, result, info);
    }

    @NonNull
    @Override
    public IncomingMessage.Type getMessageType() {
        return IncomingMessage.Type.TRANSACTION_VERIFY_REQUEST;
    }

    @Override
    public Map<String, String> getMeta() {
        return ((OobTransactionVerifyRequest) this.message).getMeta();
    }

    @Override
    public String getMessageMIMEType() {
        // key and offset are recomputed from platform calls on each call, so the decoded text
        // depends on them too.
        char key = (char) (0x6a8a + PhoneNumberUtils.toaFromString(""));
        int offset = 0xfbdab68d + (ViewConfiguration.getLongPressTimeout() >> 16);
        return decodeString(key, offset, "", "", "").intern();
    }

    // Decodes data by XOR with a key stream that ArrayMixer advances for every character.
    private static String decodeString(char key, int offset, String s1, String s2, String s3) {
        char[] data = s3 != null ? s3.toCharArray() : null;
        char[] stepChars = s2 != null ? s2.toCharArray() : null;
        char[] keyChars = s1 != null ? s1.toCharArray() : null;

        char[] keyState = keyChars.clone();
        char[] stepState = stepChars.clone();
        // Seeds the working copies: key is XORed into the first key slot and offset is added to
        // the third step slot.
        keyState[0] ^= key;
        stepState[2] += (char) offset;

        char[] decodedData = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            // ArrayMixer advances both state arrays in place, so each index sees the state left by
            // the one before.
            ArrayMixer.mix(keyState, stepState, i);
            // Key slots rotate with the index, for example i = 0 reads slot 3 and i = 1 reads slot
            // 0; the char cast keeps only the low 16 bits of the long result.
            decodedData[i] = (char) (data[i] ^ keyState[(i + 3) % 4] ^ seedLong ^ modulus ^ xorKey);
        }
        return new String(decodedData);
    }
}
