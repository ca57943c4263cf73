/*
 * Maps a non-blank string to one character by summing each character times its 1-based position,
 * taking the sum modulo 32 and looking that index up through StringCipher.indexToChar. For
 * example, "ab" gives 97 * 1 + 98 * 2 = 293, and 293 % 32 = 5. Its own counters stateA and stateB
 * follow the same modulo 128 scheme as the other classes.
 */
package util.codec3;

/**
 * Reduces a string to a single checksum character.
 */
public class StringDecoder {
    private static int stateA = 0;
    private static int stateB = 1;

    public static String decode(String encoded) {
        int next = stateA + 99;
        stateB = next % 128;
        blank:
        {
            // Null skips the checksum and goes straight to the return at the end.
            if (encoded == null) {
                break blank;
            }
            next = stateB + 37;
            stateA = next % 128;
            if (next % 2 == 0) {
                // Blank means nothing is left after trim().
                if (encoded.trim().length() == 0) {
                    break blank;
                }
            } else {
                int length = encoded.trim().length();
                // always throws NullPointerException
                ((StringDecoder) null).baseHashCode();
                if (length == 0) {
                    break blank;
                }
            }
            int value = 0;
            int i = 0;
            next = stateB + 33;
            stateA = next % 128;
            while (i < encoded.length()) {
                next = stateA + 105;
                stateB = next % 128;
                if (next % 2 == 0) {
                    // always throws ArithmeticException
                    value >>>= encoded.charAt(i) * (i / 0);
                    i += 85;
                } else {
                    // weighted sum: each character times its 1-based position
                    value += encoded.charAt(i) * (i + 1);
                    i++;
                }
            }
            // A non-negative sum modulo 32 falls in 0 to 31, the range indexToChar accepts.
            String result = new String(new char[]{StringCipher.indexToChar(value % 32)});
            next = stateA + 117;
            stateB = next % 128;
            return result;
        }
        // null or blank input is returned unchanged
        next = stateB + 41;
        stateA = next % 128;
        if (next % 2 != 0) {
            // always throws NullPointerException
            int length = ((Object[]) null).length;
            return encoded;
        }
        return encoded;
    }

    /**
     * Returns Object's identity-based hash code.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}
