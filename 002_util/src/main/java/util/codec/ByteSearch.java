/*
 * Linear search for one byte value in an array, returning the index of the first match at or after
 * a start position, or -1 when there is none.
 */
package util.codec;

import util.device.probe.CodecUtil;

public class ByteSearch {

    public static int indexOf(final byte[] haystack, final byte needle) {
        CodecUtil.requireAllNonNull(new Object[]{haystack});
        return indexOfFrom(haystack, needle, 0);
    }

    public static int indexOfFrom(final byte[] haystack, final byte needle, final int fromIndex) {
        CodecUtil.requireAllNonNull(new Object[]{haystack});
        // A fromIndex at or past the array's length skips the loop and yields -1.
        for (int scanIndex = fromIndex; scanIndex < haystack.length; ++scanIndex) {
            if (haystack[scanIndex] == needle) {
                return scanIndex;
            }
        }
        return -1;
    }
}
