/*
 * Provides static byte helpers: joining two arrays, slicing a digest of the input, and packing
 * ASCII digit bytes two per byte behind a length header with padding. The only shared state is the
 * char table and seed set in the static block, which the private string builder reads to produce
 * the exception messages and the digest algorithm name.
 */
package util.codec2;

import util.device.probe.CodecUtil;
import util.cipher3.ByteCodec;
import util.cipher3.CryptoUtil;
import util.crypto.codec2.RandomSource;

public final class Codec {
    private static char[] table;
    private static long seed;

    static {
        // Both fields are assigned once here and read only by decryptString.
        seed = 6599827771752837926L;
        table = new char[] {};
    }

    public static byte[] concat(byte[] leftBytes, byte[] rightBytes) {
        // A null side counts as empty, so concat(null, null) returns a new zero-length array.
        if (leftBytes == null) {
            leftBytes = new byte[0];
        }
        if (rightBytes == null) {
            rightBytes = new byte[0];
        }
        byte[] newArray = new byte[leftBytes.length + rightBytes.length];
        CodecUtil.transferBytes(leftBytes, 0, newArray, 0, leftBytes.length);
        CodecUtil.transferBytes(rightBytes, 0, newArray, leftBytes.length, rightBytes.length);
        return newArray;
    }

    // Digests the input and returns numBytes bytes starting at the offset taken
    // from the low nibble of the last digest byte.
    public static byte[] derive(byte[] src, int numBytes) {
        // The offset from the nibble is at most 15, so with numBytes capped at 5 the slice ends no
        // later than index 20.
        if (numBytes > 5) {
            throw new IllegalArgumentException(decryptString(23, '\0', 0).intern());
        }
        byte[] workingBuffer = src == null ? new byte[0] : src;
        byte[] digestBytes = null;
        byte[] trimmed;
        try {
            digestBytes = CryptoUtil.digest(decryptString(5, '\u80a5', 23).intern(), workingBuffer, 0, workingBuffer.length);
            int offset = digestBytes[digestBytes.length - 1] & 0xf;
            trimmed = CodecUtil.copyOfRange(digestBytes, offset, offset + new byte[numBytes].length);
        } finally {
            // Zeroizing in finally clears the digest even when the copy throws.
            CodecUtil.zeroize(digestBytes);
        }
        return trimmed;
    }

    // Packs the digit bytes into nibbles after a header byte, then fills the
    // remaining nibbles up to maxDataLength with 0xF or random digits.
    public static byte[] decode(byte[] encoded, int minLength, int maxDataLength, int outputSize, boolean padded, RandomSource random) {
        if (null == encoded) {
            throw new IllegalArgumentException(decryptString(23, '\0', 28).intern());
        }
        if (encoded.length > maxDataLength || encoded.length < minLength) {
            throw new IllegalArgumentException(decryptString(32, '\ub3f4', 51).intern());
        }
        if (!ByteCodec.isHexBytes(encoded)) {
            throw new IllegalArgumentException(decryptString(41, '\0', 83).intern());
        }
        // outputSize must reach index (maxDataLength - 1) / 2 + 1, the last byte either loop
        // writes.
        byte[] output = new byte[outputSize];
        // header byte: input length with bit 0x10 set
        output[0] = (byte) ((encoded.length & 0xff) | 0x10);

        for (int i = 0; i < encoded.length; i++) {
            // Even positions assign the high nibble and odd ones OR in the low nibble, so each
            // byte is reset before it is filled. Example: "1234" with maxDataLength 6 and no
            // padding gives 0x14, 0x12, 0x34, 0xFF.
            if ((i & 1) == 1) {
                output[i / 2 + 1] |= (byte) (encoded[i] - '0');
            } else {
                output[i / 2 + 1] = (byte) ((encoded[i] - '0') << 4);
            }
        }

        for (int i = encoded.length; i < maxDataLength; i++) {
            byte pad;
            if (padded) {
                // Masking the sign bit keeps the remainder in 0..9; random is only read on this
                // path.
                pad = (byte) ((random.nextInt() & 0x7fffffff) % 10);
            } else {
                pad = 15;
            }
            if ((i & 1) == 1) {
                output[i / 2 + 1] |= pad;
            } else {
                output[i / 2 + 1] = (byte) (pad << 4);
            }
        }
        return output;
    }

    private static String decryptString(int length, char xorKey, int startOffset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is the table entry XOR index times seed XOR the key, cut to 16 bits.
            chars[i] = (char) (table[startOffset + i] ^ i * seed ^ xorKey);
        }
        return new String(chars);
    }
}
