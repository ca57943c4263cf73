/*
 * Category-10 exception that formats code and source into a pattern from decodeString.
 * decodeString unpacks each pair of ints into a four-char block and runs each block through
 * BlockCipher with a copy of keyTable.
 */
package util.messages;

import java.util.Locale;

import util.emv.core.check.BaseException;
import util.emv.core.cipher.BlockCipher;

public class FormattedException extends BaseException {

    private static int[] keyTable = new int[]{};

    public FormattedException(int code, String source) {
        super(10, String.format(Locale.getDefault(), decodeString(new int[]{}, 58).intern(), code, source));
    }

    // Each pair of ints carries four chars that are decrypted as one block
    private static String decodeString(int[] data, int length) {
        char[] block = new char[4];
        char[] decrypted = new char[data.length << 1];
        // Each call gives BlockCipher its own copy, so changes made to the key do not reach
        // keyTable.
        int[] key = keyTable.clone();
        for (int i = 0; i < data.length; i += 2) {
            // The high 16 bits become the first char and the low 16 bits the second; for example,
            // 0x00410042 yields chars 0x41 then 0x42.
            block[0] = (char) (data[i] >> 16);
            block[1] = (char) data[i];
            block[2] = (char) (data[i + 1] >> 16);
            block[3] = (char) data[i + 1];
            BlockCipher.decrypt(block, key, false);
            decrypted[i << 1] = block[0];
            decrypted[(i << 1) + 1] = block[1];
            decrypted[(i << 1) + 2] = block[2];
            decrypted[(i << 1) + 3] = block[3];
        }
        // Only the first length chars of the output are kept.
        return new String(decrypted, 0, length);
    }
}
