/*
 * Category-8 exception that keeps the TreeNode it concerns. Its message is formatted from the
 * node's type byte and the caller's text, using a pattern rebuilt by decodeText. decodeText shifts
 * each char, rotates the array and reverses it.
 */
package util.messages;

import java.util.Locale;

import util.emv.core.check.BaseException;
import util.idp.session2.TreeNode;

public class DataException extends BaseException {

    private final TreeNode source;

    public DataException(TreeNode source, String tosHasChanged) {
        super(8, String.format(Locale.getDefault(), decodeText(27, 250, 57, "", true).intern(), Byte.valueOf(source.getType()), tosHasChanged));
        this.source = source;
    }

    // Shifts each char, then rotates left by the given amount and optionally reverses
    private static String decodeText(int rotation, int offset, int length, String text, boolean reverse) {
        char[] chars = text == null ? null : text.toCharArray();
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            // Adding offset and subtracting counterA gives a net shift. With offset 250 and
            // counterA 168, each char moves up by 82, wrapping at the char range.
            decoded[i] = (char) (chars[i] + offset);
            decoded[i] = (char) (decoded[i] - counterA);
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, copy.length);
            // The first rotation chars move to the end and the rest move to the front. With length
            // 57 and rotation 27, index 27 becomes index 0.
            System.arraycopy(copy, 0, decoded, decoded.length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, decoded.length - rotation);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                // Index i takes the char at length - 1 - i, so with length 57 index 0 takes index
                // 56.
                reversed[i] = decoded[length - i - 1];
            }
            decoded = reversed;
        }
        return new String(decoded);
    }

    private static int counterA = 168;
}
