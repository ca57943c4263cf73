/*
 * Converts JSON messages in both directions. deserialize decodes the body with a charset name
 * built by decodeWords, parses it with the shared Gson instance into a ContentEnvelope, and checks
 * the envelope and five of its fields for null. serialize writes any outgoing message as JSON and
 * encodes it with a charset name from the same decodeWords arguments, so both directions use the
 * same name. A charset failure becomes an OobException and a parse failure an OobRootException,
 * each carrying the caught exception's message. The static block sets the key tables that the
 * decoders read.
 */
package util.oob2;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobIncomingMessageHandler;
import com.welrotec.idp.mobile.oob.messagehandler.OobOutgoingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.a.y.attachment.ContentEnvelope;
import util.app.sdk.cipher.BlockCipher;
import com.google.gson.JsonParseException;
import util.json.adapters.GsonRegistry;
import util.oob.OobRootException;
import util.oob3.OobRootChecker;

/**
 * Converts JSON messages to and from bytes, checking the required fields of incoming ones.
 */
public class JsonMessageHandler implements OobIncomingMessageHandler, OobOutgoingMessageHandler {
    @Override
    public OobIncomingMessage deserialize(String mimeType, final byte[] body) throws OobException {
        // The label is built once and passed to every check below.
        String context = decodeWords(new int[]{}, 29).intern();
        ContentEnvelope envelope;
        try {
            envelope = GsonRegistry.getGson().fromJson(new String(body, decodeWords(new int[]{}, 5).intern()), ContentEnvelope.class);
        }
        catch (UnsupportedEncodingException e) {
            throw new OobException(e, readMessage(UnsupportedEncodingException.class, e));
        } catch (JsonParseException e) {
            // Malformed JSON maps to OobRootException rather than OobException, as in the other
            // JSON handler.
            throw new OobRootException(e, readMessage(JsonParseException.class, e));
        }
        // This must run before the field checks, which dereference envelope; Gson returns null for
        // an empty body.
        OobRootChecker.checkNotNull(envelope, context);
        OobRootChecker.checkFieldNotNull(envelope.getLocale(), context, decodeWords(new int[]{}, 6).intern());
        OobRootChecker.checkFieldNotNull(envelope.getCreateTime(), context, decodeWords(new int[]{}, 10).intern());
        OobRootChecker.checkFieldNotNull(envelope.getSubject(), context, decodeWords(new int[]{}, 7).intern());
        OobRootChecker.checkFieldNotNull(envelope.getContentType(), context, decodeWords(new int[]{}, 11).intern());
        OobRootChecker.checkFieldNotNull(envelope.getContent(), context, decodeWords(new int[]{}, 7).intern());
        return envelope;
    }

    @Override
    public byte[] serialize(OobOutgoingMessage outgoingMessage) throws OobException {
        // No field checks apply on the way out; Gson writes whatever fields the message's runtime
        // class has.
        final String json = GsonRegistry.getGson().toJson(outgoingMessage);
        try {
            return json.getBytes(decodeWords(new int[]{}, 5).intern());
        }
        catch (UnsupportedEncodingException e) {
            throw new OobException(e, readMessage(UnsupportedEncodingException.class, e));
        }
    }

    private static int[] keyWords;

    static {
        initTables();
        // keyWords is set after initTables has run. decodeWords clones it on each call, so
        // whatever the cipher does to its key stays out of later calls.
        keyWords = new int[]{};
    }

    // Reads the exception's message through reflection; whatever the lookup or call fails with is rethrown unchecked.
    private static String readMessage(Class<?> type, Object target) {
        try {
            return (String) type.getMethod(decodeLiteral((byte) 0, (byte) 0, 0)).invoke(target);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            // A failure inside the called method arrives wrapped by reflection; getCause unwraps
            // it, and a failed lookup is rethrown as is.
            throw sneakyThrow(cause != null ? cause : e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes an obfuscated name from the key bytes, each byte stepping the running value down.
    private static String decodeLiteral(byte b, byte length, int start) {
        int pos = 0;
        byte[] table = keyBytes;
        // For the call in readMessage (b = 0, length = 0, start = 0): ten bytes, the first 103,
        // and each later one subtracts table[4], table[5] and so on, plus 7.
        int last = 10 - 2 * start;
        int cursor = 2 * b + 4;
        int value = 103 - 2 * length;
        byte[] out = new byte[last];
        last--;
        if (table == null) {
            value = value - cursor - 7;
            cursor++;
        }
        while (true) {
            out[pos] = (byte) value;
            // The check comes before pos++, so exactly last + 1 bytes are written.
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            int step = table[cursor];
            cursor++;
            value = value - step - 7;
        }
    }
    private static byte[] keyBytes;
    private static int initValue;
    private static void initTables() {
        keyBytes = new byte[]{};
        initValue = 137;
    }

    // Decodes an obfuscated string: each pair of ints forms a four-char block run through the block cipher.
    private static String decodeWords(int[] r, int max) {
        char[] r1 = new char[4];
        // Each int holds two chars, so the output is twice the input length; r is read in pairs,
        // so its length must be even.
        char[] r2 = new char[r.length << 1];
        int[] pK = keyWords.clone();
        for (int ad = 0; ad < r.length; ad += 2) {
            // The shift then char cast keeps the top 16 bits; the plain cast keeps the low 16
            // bits.
            r1[0] = (char) (r[ad] >> 16);
            r1[1] = (char) r[ad];
            r1[2] = (char) (r[ad + 1] >> 16);
            r1[3] = (char) r[ad + 1];

            // r1 is read back after the call, so this depends on transform leaving its result in
            // the same array.
            BlockCipher.transform(r1, pK, false);
            // Block ad fills four chars starting at 2 * ad; for example, ad = 2 fills r2[4] to
            // r2[7].
            r2[ad << 1] = r1[0];
            r2[(ad << 1) + 1] = r1[1];
            r2[(ad << 1) + 2] = r1[2];
            r2[(ad << 1) + 3] = r1[3];
        }
        // Only the first max chars are kept, so max must not exceed twice r.length.
        return new String(r2, 0, max);
    }

}
