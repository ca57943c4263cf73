/*
 * Reads parts of a tag-length-value encoding from a stream: readTag takes the tag bytes and
 * refuses constructed tags with an MspException, and readLength takes the length bytes and bounds
 * long forms by maxLength. readLong turns eight bytes into a big-endian long, and every error
 * message comes from decodeString via CharPairCipher and the static key chars.
 */
package util.codec;

import com.welrotec.idp.mobile.msp.exception.MspException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import util.device.probe.cipher.CharPairCipher;
import util.device.probe.CodecUtil;

public class TlvReader {
    private static char keyC;
    private static char keyB;
    private static char keyD;
    private static char keyA;

    static {
        keyA = 209;
        keyB = 28009;
        keyC = 12657;
        keyD = 44649;
    }

    /**
     * Short form returns the byte itself, 0x80 returns -1, and long form builds a big-endian value
     * from up to four following bytes, e.g. 0x82 0x01 0x00 gives 256; only long form is checked
     * against maxLength.
     */
    public static int readLength(final InputStream in, final int maxLength) throws IOException {
        CodecUtil.checkNotNull(in);
        final int first = in.read();
        if (first < 0) {
            throw new EOFException(decodeString("")
                                           .intern());
        }
        // 0x80 marks an indefinite length
        if (first == 128) {
            return -1;
        }
        int result;
        if (first > 0x7F) {
            // long form: low bits give the number of following length bytes
            final int numLongFormBytes = first & 0x7F;
            if (numLongFormBytes > 4) {
                throw new IOException(decodeString("")
                                               .intern());
            }
            result = 0;
            for (int i = 0; i < numLongFormBytes; ++i) {
                final int next = in.read();
                if (next < 0) {
                    throw new EOFException(decodeString("")
                                                   .intern());
                }
                result = (result << 8) + next;
            }
            // Four bytes with the top bit set shift past int's sign bit, so a negative result
            // means the length exceeded Integer.MAX_VALUE.
            if (result < 0) {
                throw new IOException(decodeString("")
                                               .intern());
            }
            if (result >= maxLength) {
                throw new IOException(decodeString("")
                                               .intern());
            }
        } else {
            result = first;
        }
        return result;
    }

    public static int readTag(final InputStream in, final int maxLength) throws IOException, MspException {
        CodecUtil.checkNotNull(in);
        int tagNumber = in.read();
        if (tagNumber < 0) {
            throw new EOFException(decodeString("")
                                           .intern());
        }
        // Bit 0x20 marks a constructed tag, which is refused; all five low bits set (0x1F) means
        // more tag bytes follow.
        final boolean constructed = (((byte) tagNumber) >> 5 & 1) != 0;
        final boolean isLongForm = ((byte) tagNumber & 0x1F) == 31;
        if (constructed) {
            throw new MspException(-2, decodeString("")
                                                .intern());
        }
        if (isLongForm) {
            // subsequent tag bytes follow while the high bit is set
            boolean done = false;
            while (!done) {
                final int next = in.read();
                if (next < 0) {
                    throw new EOFException(decodeString("")
                                                   .intern());
                }
                done = (next & 0x80) == 0;
                // Tag bytes are packed big-endian as read, e.g. 0x9F, 0x81, 0x02 gives 0x9F8102,
                // stopping at 0x02 since its high bit is clear.
                tagNumber = (tagNumber << 8) + next;
            }
        }
        return tagNumber;
    }

    /**
     * Big-endian, with data[0] as the most significant byte; arrays shorter than eight bytes throw
     * ArrayIndexOutOfBoundsException.
     */
    public static long readLong(final byte[] data) {
        CodecUtil.requireAllNonNull(new Object[]{data});
        return ((data[0] & 0xFFL) << 56 | (data[1] & 0xFFL) << 48 | (data[2] & 0xFFL) << 40 | (data[3] & 0xFFL) << 32 | (data[4] & 0xFFL) << 24 | (data[5] & 0xFFL) << 16 | (data[6] & 0xFFL) << 8 | (data[7] & 0xFFL));
    }

    /**
     * Each char pair is transformed in place by CharPairCipher with the static keys; the first
     * decoded char gives the length of the returned text, which starts at index 1.
     */
    private static String decodeString(final String string) {
        final char[] chars = (string != null) ? string.toCharArray() : null;
        final char[] chars2 = new char[chars.length];
        final char[] array = new char[2];
        for (int i = 0; i < chars.length; i += 2) {
            array[0] = chars[i];
            array[1] = chars[i + 1];
            CharPairCipher.transformPair(array, keyC, keyB, keyD, keyA);
            chars2[i] = array[0];
            chars2[i + 1] = array[1];
        }
        // the first decoded char holds the string length
        return new String(chars2, 1, chars2[0]);
    }
}
