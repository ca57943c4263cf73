/*
 * Turns an incoming message body into a MessageEnvelope. The bytes are decoded to text with a
 * charset name that decodeString builds at call time, parsed by the shared Gson instance, and then
 * checked: first the envelope itself, then four of its fields, for null. A charset failure becomes
 * an OobException and a parse failure an OobRootException, each carrying the caught exception's
 * own message as read by readMessage. The static block sets the key table and the masks that
 * decodeString and decodeLiteral read.
 */
package util.oob2;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.messagehandler.OobIncomingMessageHandler;

import java.io.UnsupportedEncodingException;

import util.a.y.attachment.MessageEnvelope;
import util.app.sdk.cipher.ArrayMixer;
import com.google.gson.JsonParseException;
import util.json.adapters.GsonRegistry;
import util.oob.OobRootException;
import util.oob3.OobRootChecker;

/**
 * Parses an incoming JSON message envelope and checks its required fields.
 */
public class IncomingJsonMessageHandler implements OobIncomingMessageHandler {
    @Override
    public OobIncomingMessage deserialize(String mimeType, final byte[] body) throws OobException {
        // The label is built once and passed to every check below, so every null failure reports
        // against the same label.
        String context = decodeString(0, "", '\u97f3', "", "").intern();
        MessageEnvelope envelope;
        try {
            // An unknown charset name shows up as UnsupportedEncodingException, which the first
            // catch handles.
            envelope = GsonRegistry.getGson().fromJson(new String(body, decodeString(2050154461, "", '\u0e11', "", "").intern()), MessageEnvelope.class);
        }
        catch (UnsupportedEncodingException e) {
            throw new OobException(e, readMessage(UnsupportedEncodingException.class, e));
        } catch (JsonParseException e) {
            // Malformed JSON maps to OobRootException, not OobException, so parse failures stay
            // apart from charset failures.
            throw new OobRootException(e, readMessage(JsonParseException.class, e));
        }
        // This check must come before the field checks, which dereference envelope; Gson returns
        // null for an empty body.
        OobRootChecker.checkNotNull(envelope, context);
        OobRootChecker.checkFieldNotNull(envelope.getLocale(), context, decodeString(0, "", '\u0f38', "", "").intern());
        OobRootChecker.checkFieldNotNull(envelope.getSubject(), context, decodeString(1551375225, "", '\0', "", "").intern());
        OobRootChecker.checkFieldNotNull(envelope.getMspFrame(), context, decodeString(0, "", '\0', "", "").intern());
        OobRootChecker.checkFieldNotNull(envelope.getMeta(), context, decodeString(0, "", '\ue5f6', "", "").intern());
        return envelope;
    }

    static {
        initTables();
        charMask = '\0';
        longMask = -8661026111485626102L;
        intMask = 0;
    }

    // Reads the exception's message through reflection; whatever the lookup or call fails with is rethrown unchecked.
    private static String readMessage(Class<?> type, Object target) {
        try {
            return (String) type.getMethod(decodeLiteral((byte) 0, (short) 0, -1)).invoke(target);
        } catch (Throwable e) {
            // Reflection wraps an exception thrown by the called method in
            // InvocationTargetException, so getCause recovers the original; a failed lookup has no
            // cause and is rethrown itself.
            Throwable cause = e.getCause();
            throw sneakyThrow(cause != null ? cause : e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes an obfuscated string by mixing a key block and a state block for each character.
    private static String decodeString(int shift, String keyText, char seed, String data, String stateText) {
        char[] state = stateText != null ? stateText.toCharArray() : null;
        char[] input = data != null ? data.toCharArray() : null;
        char[] key = keyText != null ? keyText.toCharArray() : null;
        char[] keyCopy = key.clone();
        char[] stateCopy = state.clone();
        // Only key slot 0 takes the seed and only state slot 2 takes the shift, and both changes
        // go to the clones.
        keyCopy[0] ^= seed;
        stateCopy[2] += (char) shift;
        int length = input.length;
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            ArrayMixer.mix(keyCopy, stateCopy, i);
            // The key slot used is (i + 3) % 4, so i = 0 reads slot 3 and i = 1 reads slot 0; the
            // long result is cast to char, so only the low 16 bits of the masks count.
            out[i] = (char) (input[i] ^ keyCopy[(i + 3) % 4] ^ longMask ^ intMask ^ charMask);
        }
        return new String(out);
    }

    // Decodes an obfuscated name from the key bytes, each byte stepping the running value.
    private static String decodeLiteral(byte b, short s1, int start) {
        // Traced for the call in readMessage (b = 0, s1 = 0, start = -1): ten bytes are built, the
        // first 103, and each later one adds table[4], table[5] and so on, minus 7.
        int value = 4 * s1 + 103;
        int cursor = start + 4;
        byte[] table = keyBytes;
        int last = 3 * b + 10;
        byte[] element = new byte[last];
        last--;
        int pos = 0;
        if (table == null) {
            value = last + value - 7;
        }
        while (true) {
            element[pos] = (byte) value;
            cursor++;
            if (pos++ == last) {
                // The String constructor taking a high byte of 0 maps each byte to one char with
                // the upper eight bits cleared.
                return new String(element, 0);
            }
            value = value + table[cursor] - 7;
        }
    }
    private static byte[] keyBytes;
    private static void initTables() {
        keyBytes = new byte[]{};
        initValue = 221;
    }

    private static int initValue;

    private static long longMask;
    private static int intMask;
    private static char charMask;
}
