/*
 * Builds category-9 exceptions whose message is a locale-formatted pattern decoded at runtime by
 * decodeString. Each constructor passes code, reason and source. When code equals reason, the
 * reason is left out of the format arguments. The position-taking variant adds the position only
 * in that equal case.
 */
package util.messages;

import java.util.Locale;

import util.emv.core.check.BaseException;
import util.emv.core.cipher.CharCipher;
import util.field.schema.ErrorInfo;

public class CodedException extends BaseException {

    public CodedException(ErrorInfo source) {
        this(source.getCode(), source.getReason(), source.getSource());
    }

    public CodedException(int code, int reason, String source) {
        // If code and reason are both 5, only code and source are formatted, so the shared value
        // appears once.
        super(9, code == reason
                ? String.format(Locale.getDefault(), decodeString("").intern(),code, source)
                : String.format(Locale.getDefault(), decodeString("").intern(),code, reason, source)
        );
    }

    public CodedException(ErrorInfo source, int position) {
        this(source.getCode(), source.getReason(), source.getSource(), position);
    }

    private CodedException(int code, int reason, String source, int position) {
        // Position reaches the message only when code equals reason. Otherwise the message carries
        // code, reason and source.
        super(9,  code == reason
                ? String.format(Locale.getDefault(), decodeString("").intern(),code, source, position)
                : String.format(Locale.getDefault(), decodeString("").intern(),code, reason, source)
        );
    }

    // The first four decrypted chars are the seed; the text follows them
    private static String decodeString(String toDecrypt) {
        char[] encrypted = toDecrypt == null ? null : toDecrypt.toCharArray();
        char[] decrypted = CharCipher.decrypt(key5, encrypted);
        // From index 4 on, each char is XORed with seed char i % 4 and with (i - 4) times key5,
        // then narrowed to char.
        for(int i = 4; i < decrypted.length; i++) {
            decrypted[i] = (char) (decrypted[i] ^ decrypted[i % 4] ^ (i - 4) * key5);
        }
        // The four seed chars are dropped, so the result is four chars shorter than the decrypted
        // array.
        return new String(decrypted, 4, decrypted.length - 4);
    }

    private static long key5 = -4343546362051674928L;
}
