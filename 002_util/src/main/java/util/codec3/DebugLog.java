/*
 * Sends one message to the Android log and to standard output, each prefixed by a string that
 * decodeTag rebuilds from static tables. logWithTag tags by a class's simple name, logMessage tags
 * by a given string, and openLog picks the error level over debug. All three methods advance the
 * shared counters stateA and stateB, kept in 0 to 127 by modulo 128, and branch on their parity,
 * so the path each call takes depends on earlier calls.
 */
package util.codec3;

import android.util.Log;

public class DebugLog {
    /**
     * decodeTag adds this to codingKey to index hints or locations.
     */
    private static int players;
    private static int gifts;
    private static int seats;
    /**
     * decodeTag reads this byte table when it is non-null and reads the short table locations only
     * when it is null.
     */
    private static byte[] hints;
    private static short[] locations;
    private static int stateA = 0;
    private static int stateB = 1;

    static {
        hints = new byte[]{};
        seats = 1936825005;
        gifts = 40;
        players = 109911951;
    }

    /**
     * namespace must not be null, since its simple name follows the decoded prefix in the tag.
     */
    public static void logWithTag(boolean openLog, Class<?> namespace, String value) {
        int next = stateA + 17;
        stateB = next % 128;
        if (next % 2 == 0) {
            // always throws NullPointerException
            int length = ((Object[]) null).length;
        }
        if (openLog) {
            Log.e(decodeTag((byte) 39, -41, (short) 0, -109911951, -1936824928).intern() + namespace.getSimpleName(), value);
            System.out.println(decodeTag((byte) 39, -41, (short) 0, -109911951, -1936824928).intern() + namespace.getSimpleName()
                    + decodeTag((byte) -35, -41, (short) 0, -109911944, -1936824973).intern() + value);
            next = stateB + 29;
            stateA = next % 128;
        } else {
            Log.d(decodeTag((byte) 39, -41, (short) 0, -109911951, -1936824928).intern() + namespace.getSimpleName(), value);
            System.out.println(decodeTag((byte) 39, -41, (short) 0, -109911951, -1936824928).intern() + namespace.getSimpleName()
                    + decodeTag((byte) -35, -41, (short) 0, -109911944, -1936824973).intern() + value);
            next = stateA + 63;
            stateB = next % 128;
        }
        next = stateA + 105;
        stateB = next % 128;
        if (next % 2 == 0) {
            // always throws ArithmeticException
            int trap = 80 / 0;
        }
    }

    public static void logMessage(boolean openLog, String tag, String message) {
        int next = stateB + 31;
        stateA = next % 128;
        if (next % 2 != 0) {
            // always throws NullPointerException
            ((DebugLog) null).baseHashCode();
        }
        if (openLog) {
            Log.e(decodeTag((byte) 39, -41, (short) 0, -109911951, -1936824928).intern() + tag, message);
            // Unlike the Android log line, this output leaves out tag.
            System.out.println(decodeTag((byte) 39, -41, (short) 0, -109911951, -1936824928).intern() + message);
            next = stateB + 115;
            stateA = next % 128;
        } else {
            Log.d(decodeTag((byte) 39, -41, (short) 0, -109911951, -1936824928).intern() + tag, message);
            System.out.println(decodeTag((byte) 39, -41, (short) 0, -109911951, -1936824928).intern() + message);
            next = stateB + 61;
            stateA = next % 128;
        }
        next = stateB + 125;
        stateA = next % 128;
    }

    /**
     * Builds count characters: the first is flag plus seats, narrowed to a char, and each later
     * one adds a table delta while cursor walks backward.
     */
    private static String decodeTag(byte start, int length, short units, int codingKey, int flag) {
        StringBuilder result = new StringBuilder();
        // Both callers pass length -41, which with gifts 40 gives -1, so the count always comes
        // from the table.
        int count = length + gifts;
        // a count of -1 means the real length is stored in the table
        boolean lengthFromTable = count == -1;
        if (lengthFromTable) {
            if (hints != null) {
                // The entry plus gifts is narrowed back to a byte here, or to a short below, so
                // the count wraps into that type's range.
                count = (byte) (hints[codingKey + players] + gifts);
            } else {
                count = (short) (locations[codingKey + players] + gifts);
            }
        }
        if (count > 0) {
            // cursor starts at the last of the count - 1 deltas and moves down one per character.
            int position = codingKey + count - 2 + players;
            int adjust;
            if (lengthFromTable) {
                int next = stateA + 9;
                stateB = next % 128;
                adjust = next % 2 == 0 ? 0 : 1;
                next = stateB + 59;
                stateA = next % 128;
            } else {
                adjust = 0;
            }
            int cursor = position + adjust;
            char item = (char) (flag + seats);
            result.append(item);
            for (int i = 1; i < count; i++) {
                int next = stateA + 75;
                stateB = next % 128;
                // each character is the previous one plus a table delta
                if (hints != null) {
                    // The entry plus units is narrowed to a byte before the XOR with start, and +=
                    // narrows the sum back to a char.
                    item += (byte) (hints[cursor--] + units) ^ start;
                } else {
                    item += (short) (locations[cursor--] + units) ^ start;
                }
                result.append(item);
            }
        }
        String decoded = result.toString();
        int next = stateA + 23;
        stateB = next % 128;
        if (next % 2 == 0) {
            // always throws ArithmeticException
            int trap = 87 / 0;
            return decoded;
        }
        return decoded;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
