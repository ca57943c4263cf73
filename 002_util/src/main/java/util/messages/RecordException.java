/*
 * Category-7 exception that formats code, the reason when it differs, and source into a pattern
 * from decodeString. decodeString alters copies of state and key using mask and shift. ArrayMixer
 * then mixes them once per index, and one state char plus three static values are XORed into each
 * data char.
 */
package util.messages;

import java.util.Locale;

import util.emv.core.check.BaseException;
import util.emv.core.cipher.ArrayMixer;
import util.field.schema.ErrorInfo;

public class RecordException extends BaseException {

    public RecordException(ErrorInfo source) {
        this(source.getCode(), source.getReason(), source.getSource());
    }

    public RecordException(int code, int reason, String source) {
        // With equal code and reason, the mask is 0 and only code and source are formatted.
        // Otherwise the mask is 0x7b49 and the reason is included.
        super(7, code == reason
                ? String.format(Locale.getDefault(), decodeString(0, "", '\0', "", "\0\0\0\0").intern(), code, source)
                : String.format(Locale.getDefault(), decodeString(0, "", '\u7b49', "", "\0\0\0\0").intern(), code, reason, source)
        );
    }

    private static String decodeString(int shift, String state, char mask, String data, String key) {
        char[] keyChars = key == null ? null : key.toCharArray();
        char[] dataChars = data == null ? null : data.toCharArray();
        char[] stateChars = state == null ? null : state.toCharArray();
        // Mask and shift go into copies, so every call starts from the same state and key.
        char[] mixedState = stateChars.clone();
        char[] mixedKey = keyChars.clone();
        mixedState[0] ^= mask;
        mixedKey[2] += (char) shift;
        char[] decrypted = new char[dataChars.length];
        for (int i = 0; i < decrypted.length; i++) {
            ArrayMixer.mix(mixedState, mixedKey, i);
            // Index (i + 3) % 4 selects state char 3 for i = 0, then 0, 1, 2 in turn. This needs
            // at least four state chars; the long result is narrowed to its low 16 bits.
            decrypted[i] = (char) (dataChars[i] ^ mixedState[(i + 3) % 4] ^ key6 ^ counterA ^ keyChar);
        }
        return new String(decrypted);
    }

    private static long key6 = 0L;
    private static int counterA = 0;
    private static char keyChar = 45057;
}
