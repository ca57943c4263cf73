/*
 * Converts between byte arrays and hex text with two characters per byte, and tests String and
 * SecureString values for emptiness. toHexString and toSecureHex look up each byte's high and low
 * nibble in an alphabet string returned by decodeLiteral. fromHex runs checkNotEmpty, an
 * even-length check and per-character range checks, then packs each character pair back into one
 * byte. decodeLiteral also supplies the error messages, feeding character pairs through
 * CharPairCipher with the four keys set by the static initializer. All methods except
 * superHashCode update the shared static counters lastResult and pendingResult.
 */
package util.codec3;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Locale;

import util.app.core.cipher.CharPairCipher;
import util.app.error.CodedException;
import util.device.probe.SecureStringImpl;

/**
 * Every member except superHashCode is static, so callers use the class without creating an
 * instance.
 */
public class Hex {
    // Keys for decoding the embedded string literals
    private static char cipherKeyA;
    private static char cipherKeyB;
    private static char cipherKeyC;
    private static char cipherKeyD;
    // Counters for the parity checks spread through the methods; they never change a result
    private static int lastResult = 0;
    private static int pendingResult = 1;
    static {

        // These keys are set once when the class loads, so they are ready before any static method
        // calls decodeLiteral.
        Hex.cipherKeyD = '\u8667';
        Hex.cipherKeyB = '\u6820';
        Hex.cipherKeyA = '\u3a2e';
        Hex.cipherKeyC = '\udd86';

    }

    /**
     * Returns normally only for a non-null value with nonzero length, so a whitespace-only string
     * passes; null and zero-length input both throw CodedException with code 2.
     */
    public static void checkNotEmpty(String value) throws CodedException {

        int i = lastResult + 25;
        pendingResult = i % 128;
        if (value != null) {
            int j = pendingResult + 3;
            lastResult = j % 128;
            if (value.length() != 0) {
                int k = pendingResult + 103;
                lastResult = k % 128;
                return;
            }
        }
        throw new CodedException(2, decodeLiteral("").intern());
    }

    /**
     * Only null or zero length counts as empty, so " " returns false.
     */
    public static boolean isEmpty(String value) {

        int i = pendingResult + 79;
        lastResult = i % 128;
        if (value != null) {
            int j = lastResult + 93;
            pendingResult = j % 128;
            if (value.length() != 0) {
                int k = pendingResult + 105;
                lastResult = k % 128;
                if (k % 2 != 0) {
                    int unreachable = 89 / 0;
                }
                return false;
            }
        }
        int l = lastResult + 75;
        pendingResult = l % 128;

        return true;
    }

    /**
     * Any stringLength() that is not positive counts as empty, as does null.
     */
    public static boolean isEmptySecure(SecureString str) {

        int i = lastResult + 95;
        pendingResult = i % 128;
        if (str != null) {
            int j = lastResult + 109;
            pendingResult = j % 128;
            if (str.stringLength() > 0) {
                int k = pendingResult + 37;
                lastResult = k % 128;
                return false;
            }
        }
        int l = lastResult + 69;
        pendingResult = l % 128;
        if (l % 2 == 0) {
            int nullLength = ((Object[]) null).length;
        }

        return true;
    }

    /**
     * A null array gives null and an empty array gives an empty string; otherwise the output is
     * exactly 2 * bytes.length characters, high nibble first.
     */
    public static String toHexString(byte[] bytes) {

        int i = lastResult + 39;
        pendingResult = i % 128;
        if (bytes == null) {
            int j = lastResult + 17;
            pendingResult = j % 128;
            String result = null;
            if (j % 2 == 0) {
                ((Hex) null).superHashCode();
            }
            int k = pendingResult + 85;
            lastResult = k % 128;
            if (k % 2 != 0) {
                int unreachable = 66 / 0;
            }
            return result;
        }
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        int j = lastResult + 55;
        pendingResult = j % 128;
        for (byte b : bytes) {

            int k = lastResult + 13;
            pendingResult = k % 128;

            // Masking before the shift keeps the index in 0..15 despite byte sign extension: for
            // (byte) 0xA7 (-89), -89 & 0xf0 is 0xA0 and 0xA0 >> 4 is 10, while -89 >> 4 would be
            // -6.
            sb.append(decodeLiteral("").intern().charAt((b & 0xf0) >> 4));
            sb.append(decodeLiteral("").intern().charAt(b & 15));
            int m = lastResult + 47;
            pendingResult = m % 128;
        }

        String result = sb.toString();
        int l = lastResult + 83;
        pendingResult = l % 128;
        if (l % 2 == 0) {
            ((Hex) null).superHashCode();
        }

        return result;
    }

    /**
     * Encodes exactly as toHexString does and wraps the resulting String in SecureStringImpl; a
     * null array gives null.
     */
    public static SecureString toSecureHex(byte[] bytes) {

        int i = pendingResult + 103;
        lastResult = i % 128;
        if (i % 2 != 0) {
            int nullLength = ((Object[]) null).length;
        }
        if (bytes == null) {
            int j = lastResult + 81;
            pendingResult = j % 128;
            if (j % 2 == 0) {
                int nullLength = ((Object[]) null).length;
            }
            return null;
        }
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        int j = pendingResult + 43;
        lastResult = j % 128;
        for (byte b : bytes) {

            int k = lastResult + 49;
            pendingResult = k % 128;

            sb.append(decodeLiteral("").intern().charAt((b & 0xf0) >> 4))
            .append(decodeLiteral("").intern().charAt(b & 15));
            int m = pendingResult + 65;
            lastResult = m % 128;
        }
        SecureStringImpl sc = new SecureStringImpl(sb.toString());
        int l = pendingResult + 31;
        lastResult = l % 128;
        if (l % 2 != 0) {
            int nullLength = ((Object[]) null).length;
        }

        return sc;
    }

    public static byte[] fromHex(String hex) throws CodedException {

        int i = pendingResult + 63;
        lastResult = i % 128;
        int length;
        // Both branches run identical checks, so counter parity never changes which inputs are
        // accepted.
        if (i % 2 != 0) {
            checkNotEmpty(hex);
            length = hex.length();
            // Rejecting odd lengths such as 3 guarantees that the loop's read of index + 1 stays
            // inside the string.
            if (length % 2 != 0) {
                throw new CodedException(2, decodeLiteral("").intern());
            }
        } else {
            checkNotEmpty(hex);
            length = hex.length();
            if (length % 2 != 0) {
                throw new CodedException(2, decodeLiteral("").intern());
            }
        }
        // With Locale.US, 'a' to 'f' become 'A' to 'F' whatever the default locale, so the
        // first-character range test can ignore lower case.
        String normalizedHex = hex.toUpperCase(Locale.US);

        byte[] result = new byte[length / 2];
        int j = lastResult + 19;
        pendingResult = j % 128;
        int index = 0;
        // Index advances by two per pass and fills result[index / 2]; only the first character of
        // each pair gets the explicit A-F or 0-9 test, while the second is checked only through
        // Character.digit.
        while (index < length) {
            int k = lastResult + 33;
            pendingResult = k % 128;
            char c = normalizedHex.charAt(index);
            boolean isLetter = false;
            if (c >= 'A') {
                int m = pendingResult + 101;
                lastResult = m % 128;
                if (c <= 'F') {
                    int n = pendingResult + 101;
                    lastResult = n % 128;
                    isLetter = true;
                    int p = pendingResult + 17;
                    lastResult = p % 128;
                }
            }
            if (!isLetter) {
                int q = pendingResult + 125;
                lastResult = q % 128;
                int r = lastResult + 79;
                pendingResult = r % 128;
                boolean isDigit = false;
                if (c >= '0') {
                    int s = pendingResult + 83;
                    lastResult = s % 128;
                    if (c <= '9') {
                        int t = lastResult + 51;
                        pendingResult = t % 128;
                        isDigit = true;
                        int u = lastResult + 123;
                        pendingResult = u % 128;
                    }
                }
                if (!isDigit) {
                    int v = pendingResult + 85;
                    lastResult = v % 128;
                    throw new CodedException(2, decodeLiteral("").intern());
                }
            }
            if (Character.digit(normalizedHex.charAt(index + 1), 16) < 0) {
                throw new CodedException(2, decodeLiteral("").intern());
            }
            // For "7F", 7 << 4 is 112 and adding 15 gives 127; for "FF", 240 + 15 = 255 narrows to
            // byte -1.
            result[index / 2] = (byte) ((Character.digit(normalizedHex.charAt(index), 16) << 4)
                    + Character.digit(normalizedHex.charAt(index + 1), 16));
            index += 2;
            int w = pendingResult + 1;
            lastResult = w % 128;
        }
        int x = pendingResult + 5;
        lastResult = x % 128;

        return result;
    }

    /**
     * Reads the blob as consecutive character pairs and decodes each pair with the four keys. The
     * blob must have even length, because each step reads chars[i + 1], and the first decoded char
     * must not exceed the remaining decoded length.
     */
    private static String decodeLiteral(String blob) {
        int k = lastResult + 109;
        pendingResult = k % 128;
        final char[] chars = (blob == null) ? null : blob.toCharArray();
        final char[] result = new char[chars.length];
        int i = 0;
        final char[] chunk = new char[2];
        int j = pendingResult + 83;
        lastResult = j % 128;

        while (i < chars.length) {
            chunk[0] = chars[i];
            chunk[1] = chars[i + 1];
            // One two-element chunk is reused for every pair, and its contents are read back after
            // the call as the decoded pair.
            CharPairCipher.applyPair(chunk, cipherKeyA, cipherKeyB, cipherKeyC, cipherKeyD);
            result[i] = chunk[0];
            result[i + 1] = chunk[1];
            i += 2;
        }

        // The first decoded char holds the length of the text that follows
        return new String(result, 1, result[0]);
    }

    /**
     * Hex does not override hashCode, so this returns Object's hashCode for the instance.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
