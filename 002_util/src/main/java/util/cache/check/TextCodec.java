/*
 * Reduces a string to a short checksum text. The string is turned into bytes in a charset named by
 * a keyed literal, a 16-bit CRC is run over those bytes, and the result is formatted with another
 * keyed pattern. Both literals are decoded at each call by toKeyedChars, using CharCipher and the
 * static key.
 */
package util.cache.check;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;

import util.preconditions.Preconditions;
import util.app.support.cipher.CharCipher;

public class TextCodec {

    private static long key;

    static {
        key = 5662468696691804754L;
    }

    @NonNull
    public static String encode(@NonNull String str) {
        Preconditions.requireAllNonNull(str);
        try {
            return formatDigest(str.getBytes(TextCodec.toKeyedChars("\ub80a\ub85f\u58b7\u3969\ud2b1\u57bd\u2d8b\u912f\uc966").intern()));
        } catch (UnsupportedEncodingException e) {
            // If the platform lacks that charset, the checked error is rethrown as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    @NonNull
    private static String formatDigest(byte[] bytes) {
        return String.format(TextCodec.toKeyedChars("\u704d\u7068\u8dcf\u67b1\u07ad\uf3ea\u7321\u6d44").intern(),
                Integer.valueOf(checksum(bytes)));
    }

    // CRC-16 with polynomial 0x1021 and initial value 0xFFFF, most significant bit first
    private static int checksum(byte[] bArr) {
        int crc = 0xffff;
        for (int index = 0; index < bArr.length; index++) {
            byte b = bArr[index];
            for (int bit = 0; bit < 8; bit++) {
                boolean dataBit = ((b >> (7 - bit)) & 1) == 1;
                boolean topBit = ((crc >> 15) & 1) == 1;
                crc <<= 1;
                if (topBit ^ dataBit) {
                    crc ^= 0x1021;
                }
            }
        }
        // Left shifts on an int let bits pile up above bit 15, so only the low 16 bits are kept;
        // an empty array gives 0xFFFF.
        return crc & 0xffff;
    }

    private static String toKeyedChars(String str) {
        char[] chars = str != null ? str.toCharArray() : null;
        char[] cArr = CharCipher.transform(key, chars);
        // the first four chars are the key block for the remaining ones
        for (int i = 4; i < cArr.length; i++) {
            // The long product widens the XOR, and the cast back to char keeps only its low 16
            // bits.
            cArr[i] = (char) (cArr[i] ^ cArr[i % 4] ^ (i - 4) * key);
        }
        return new String(cArr, 4, cArr.length - 4);
    }
}
