/*
 * Rejects a tag map that holds no key in a fixed range taken from ErrorInfo, throwing a
 * RangeException that carries the range bounds and a message built by the private decodeString
 * helper. The helper rebuilds that message from the static char table through a fixed series of
 * array transforms. The class holds no instance state.
 */
package util.pipeline;

import java.nio.charset.StandardCharsets;
import java.util.SortedMap;
import util.cache.check.CodedException;
import util.codec.tlv.errors.RangeException;
import util.field.schema.ErrorInfo;
import util.idp.session2.TreeNode;

/**
 * Checks that at least one tag of the required range is present.
 */
public class KeyChecker implements Step {

    /**
     * Run the step, check the map.
     *
     * @param nodes emv nodes
     * @throws CodedException on error
     */
    @Override
    public void run(final SortedMap<Integer, TreeNode> nodes) throws CodedException {
        // subMap excludes its upper key, so adding one makes the end bound inclusive; with bounds
        // 10 and 20, keys 10 through 20 are checked.
        if (nodes.subMap(ErrorInfo.RANGE_START.getCode(), ErrorInfo.RANGE_END.getReason() + 1).isEmpty()) {
            throw new RangeException(ErrorInfo.RANGE_START.getCode(),
                    ErrorInfo.RANGE_END.getReason(), decodeString(true, "", new int[]{}).intern());
        }
    }

    private static char[] table = new char[]{
    };

    /**
     * Copies length chars of table from start, then unfolds them when a mask is given, rotates
     * left, optionally reverses and subtracts shift. params needs four entries, and start plus
     * length must lie within table.
     */
    private static String decodeString(boolean reverse, String mask, int[] params) {
        byte[] maskBytes = mask != null ? mask.getBytes(StandardCharsets.ISO_8859_1) : null;
        int start = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] chars = new char[length];
        System.arraycopy(table, start, chars, 0, length);
        if (maskBytes != null) {
            char[] decoded = new char[length];
            char previous = '\0';
            for (int i = 0; i < length; i++) {
                if (maskBytes[i] == 1) {
                    // Each output char is twice the input char plus the mask bit, minus the
                    // previous output char, so every char depends on all earlier ones.
                    decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((chars[i] << 1) - previous);
                }
                previous = decoded[i];
            }
            chars = decoded;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            // Left rotation: with length 5 and rotation 2, "abcde" becomes "cdeab".
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = chars[length - i - 1];
            }
            chars = reversed;
        }
        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                chars[i] -= params[2];
            }
        }
        return new String(chars);
    }

}
