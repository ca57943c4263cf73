/*
 * Static helpers for byte arrays: filling with 0xFF or with each position's low byte, joining any
 * number of arrays while skipping nulls, and element-wise XOR of equal-length arrays. XOR uses the
 * empty checks, and its error messages come from a private routine that decrypts a stored string
 * with four fixed char keys.
 */
package util.codec5;

import util.lib.common.cipher.CharPairCipher;

public final class ByteArrays {
    /**
     * The four keys go in this order to every pair decryption in decodeString.
     */
    private static char keyA = '\uc042';
    private static char keyB = '\uc2c2';
    private static char keyC = '\u4c51';
    private static char keyD = '\uea11';

    // Decrypts the string two chars at a time; the first decrypted char holds the text length.
    private static String decodeString(String str) {
        char[] charArray = str.toCharArray();
        char[] destination = new char[charArray.length];
        char[] pair = new char[2];
        int index = 0;
        while (index < charArray.length) {
            pair[0] = charArray[index];
            // Each step reads two chars, so the input must have even length.
            pair[1] = charArray[index + 1];
            CharPairCipher.decrypt(pair, keyA, keyB, keyC, keyD);
            destination[index] = pair[0];
            destination[index + 1] = pair[1];
            index += 2;
        }
        // For example, a decrypted first char of 3 yields the three chars after it.
        return new String(destination, 1, destination[0]);
    }

    public static void fillAll(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        int index = 0;
        while (index < bytes.length) {
            // As a byte, -1 is 0xFF, so every bit is set.
            bytes[index] = -1;
            index++;
        }
    }

    public static boolean isEmptyBytes(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    public static byte[] concat(byte[]... parts) {
        if (parts == null) {
            return new byte[0];
        }
        if (parts.length == 0) {
            return new byte[0];
        }
        // A single part is returned as is, not copied, even when it is null.
        if (parts.length == 1) {
            return parts[0];
        }
        // Null parts add nothing to the length and are skipped on copy, so concat(a, null, b)
        // gives a followed by b.
        int totalLength = 0;
        for (byte[] part : parts) {
            if (part != null) {
                totalLength += part.length;
            }
        }
        byte[] result = new byte[totalLength];
        int offset = 0;
        for (byte[] part : parts) {
            if (part == null) {
                continue;
            }
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    public static byte[] xor(byte[] first, byte[] second) throws IllegalArgumentException {
        if (!isEmptyBytes(first) && !isEmptyBytes(second)) {
            // Both arrays are non-empty here, and differing lengths are rejected rather than
            // truncated.
            if (first.length != second.length) {
                throw new IllegalArgumentException(decodeString("").intern());
            }
            byte[] result = new byte[first.length];
            int index = 0;
            while (index < result.length) {
                result[index] = (byte) (first[index] ^ second[index]);
                index++;
            }
            return result;
        }
        // Reached when either input is null or empty.
        throw new IllegalArgumentException(decodeString("").intern());
    }

    public static byte[] fillWithIndex(byte[] bytes) {
        int index = 0;
        while (index < bytes.length) {
            // The cast keeps the low eight bits, so position 256 holds 0 again and position 200
            // holds -56.
            bytes[index] = (byte) index;
            index++;
        }
        return bytes;
    }
}
