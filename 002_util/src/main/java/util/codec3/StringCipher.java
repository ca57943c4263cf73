/*
 * Supplies characters by index from a string that decrypt rebuilds from static settings, and also
 * publishes charIndexes, a table whose entries are 0 to 31 or 255. initStatics fixes those
 * settings during class setup so that decrypt takes its byte path. The counters cursor and offset
 * are kept below 128 by modulo, and their parity picks branches in indexToChar and decrypt.
 */
package util.codec3;

public class StringCipher {
    public static final int[] charIndexes;
    private static char[] alphabet;
    private static int key;
    private static boolean useChars;
    private static boolean active;
    private static int cursor;
    private static int offset;

    static {
        cursor = 0;
        offset = 1;
        // Runs before charIndexes is filled, so the cipher settings are in place once class setup
        // ends.
        initStatics();
        charIndexes = new int[]{255, 255, 26, 27, 28, 29, 30, 31, 255, 255, 255, 255, 255, 255, 255, 255, 255, 0, 1, 2, 3, 4, 5,
                6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 255, 255, 255, 255, 255,
                255, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 255,
                255, 255, 255, 255};
        int next = offset + 95;
        cursor = next % 128;
        if (next % 2 != 0) {
            // always throws ArithmeticException
            int trap = 0 / 0;
        }
    }

    /**
     * After class setup cursor is 96, and only decrypt's char path changes it, so next is 97,
     * which is odd, and only indexes 0 to 31 are accepted; any other index throws
     * IllegalArgumentException.
     */
    public static char indexToChar(int index) {
        int next = cursor + 1;
        offset = next % 128;
        range:
        {
            // the accepted upper bound depends on the counter's parity
            if (next % 2 != 0) {
                if (index >= 32) {
                    break range;
                }
            } else {
                if (index >= 79) {
                    break range;
                }
            }
            if (index >= 0) {
                char result = decrypt(null, null,
                        "",
                        127).intern().charAt(index);
                next = cursor + 87;
                offset = next % 128;
                if (next % 2 == 0) {
                    // always throws ArithmeticException
                    int trap = 58 / 0;
                    return result;
                }
                return result;
            }
        }
        throw new IllegalArgumentException(decrypt(null, null,
                "",
                127).intern() + index);
    }

    /**
     * The offset parameter shadows the static field, so writes to the counter go through
     * StringCipher.offset while table indexes use the parameter.
     */
    private static String decrypt(String source, int[] chars, String byteSource, int offset) {
        try {
            byte[] bytes = byteSource != null ? byteSource.getBytes("") : null;
            char[] sourceChars = null;
            if (source != null) {
                sourceChars = source.toCharArray();
                int next = cursor + 101;
                StringCipher.offset = next % 128;
            }
            // Each output character is a table entry, found by the input element plus or minus
            // offset, minus key.
            char[] table = alphabet;
            int shift = key;
            // active wins over useChars; when both are clear the int array chars is used.
            if (active) {
                int length = bytes.length;
                char[] result = new char[length];
                int i = 0;
                while (i < length) {
                    // With cursor at 96 this counter is 157, which is odd, so each character takes
                    // the reverse, one-step branch.
                    int next = cursor + 61;
                    StringCipher.offset = next % 128;
                    if (next % 2 == 0) {
                        result[i] = (char) (table[bytes[length - i] + offset] >>> shift);
                        i += 35;
                    } else {
                        // characters are read back to front
                        result[i] = (char) (table[bytes[length - 1 - i] + offset] - shift);
                        i++;
                    }
                }
                return new String(result);
            }
            if (useChars) {
                int length = sourceChars.length;
                char[] result = new char[length];
                int i = 0;
                while (i < length) {
                    result[i] = (char) (table[sourceChars[length - 1 - i] - offset] - shift);
                    i++;
                    int next = StringCipher.offset + 117;
                    cursor = next % 128;
                }
                return new String(result);
            }
            int length = chars.length;
            char[] result = new char[length];
            for (int i = 0; i < length; i++) {
                result[i] = (char) (table[chars[length - 1 - i] - offset] - shift);
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Because decrypt checks active first, useChars has no effect while active is true.
     */
    static void initStatics() {
        key = 287;
        alphabet = new char[]{};
        active = true;
        useChars = true;
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is rethrown as is; callers write
        // throw sneakyThrow(...) so the compiler sees the method end.
        throw (T) thrown;
    }
}
