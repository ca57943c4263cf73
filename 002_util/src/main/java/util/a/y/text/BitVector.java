/*
 * Stores one hex digit per array entry and reads bits across digit boundaries, so callers can pull
 * fixed-width fields out of a hex string.
 */
package util.a.y.text;

import util.app.error.CodedException;

/**
 * The bits of a policy string written in hexadecimal digits, most significant bit first.
 */
public class BitVector {
    private final byte[] nibbles;

    public BitVector(String hex) throws CodedException {
        nibbles = new byte[hex.length()];
        for (int i = 0; i < nibbles.length; i++) {
            int digit = Character.digit(hex.charAt(i), 16);
            // Any non-hex character throws CodedException(1); upper- and lower-case digits both
            // pass, and an empty string gives zero bits.
            if (digit < 0) {
                throw new CodedException(1);
            }
            nibbles[i] = (byte) digit;
        }
    }

    /**
     * @return the number of bits.
     */
    public int getLength() {
        return nibbles.length * 4;
    }

    /**
     * Reads count bits (at most 31) starting at bit offset, as an unsigned number.
     */
    public int getBits(int offset, int count) throws CodedException {
        // Limiting count to 31 keeps the shifted result within a non-negative int.
        if (offset < 0 || count < 0 || count > 31 || offset + count > getLength()) {
            throw new CodedException(1);
        }
        int value = 0;
        for (int bit = offset; bit < offset + count; bit++) {
            // Bit n is bit 3 − n % 4 of digit n / 4; for "a5" (1010 0101), getBits(2, 4) reads 1,
            // 0, 0, 1 and returns 9.
            value = (value << 1) | ((nibbles[bit / 4] >> (3 - bit % 4)) & 1);
        }
        return value;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(nibbles.length);
        for (byte nibble : nibbles) {
            // forDigit yields lower case, so "A5" prints as "a5".
            text.append(Character.forDigit(nibble, 16));
        }
        return text.toString();
    }
}
