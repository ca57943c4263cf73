/*
 * Static helpers whose only shared state is one SecureRandom. They cover argument checks that
 * throw NullPointerException or IllegalArgumentException (carrying the argument name where one is
 * given), and overwriting of arrays with zeros or random values. They also copy and join byte
 * arrays, optionally filling an offset or length table. Finally, they convert to and from UTF-8
 * and Base64, zeroing temporary plain bytes, and check the active network through the application
 * context.
 */
package util.device.probe;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import util.preconditions.Preconditions;

/**
 * Argument checks and byte helpers shared by the SDK: null and empty checks, wiping of
 * sensitive buffers (zeroize writes zeros, scramble writes random bytes), copying and joining of
 * byte arrays, and the Base64 form of secure containers.
 */
public final class CodecUtil {

    /**
     * A single generator shared by every scramble and fill method in the class.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private CodecUtil() {
    }

    public static void requireAllNonNull(Object... params) {
        // Delegates to Preconditions, so the rules for a null array or a null element are those of
        // that class.
        Preconditions.requireAllNonNull(params);
    }

    public static void requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void requireNonNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
    }

    // Same check as requireNonNull; the callers use it on arguments of any type.
    public static void decryptString(Object value) {
        requireNonNull(value);
    }

    public static void checkNotNull(InputStream in) {
        requireNonNull(in);
    }

    /**
     * Each string must be non-null and non-empty; a null array throws NullPointerException, and an
     * empty array passes.
     */
    public static void requireAllNonEmpty(String... values) {
        requireNonNull(values);
        for (String value : values) {
            if (value == null || value.length() == 0) {
                throw new IllegalArgumentException();
            }
        }
    }

    public static void requireNonEmptyBytes(byte[] value, String name) {
        if (value == null || value.length == 0) {
            throw new IllegalArgumentException(name);
        }
    }

    public static void requireValid(SecureString value) {
        requireNonNull(value);
    }

    public static void requireNonEmptySecure(SecureByteArray value, String name) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException(name);
        }
    }

    /**
     * Throws NullPointerException for a null array or any null element; an empty array passes.
     */
    public static void checkArray(Object[] values) {
        requireNonNull(values);
        for (Object value : values) {
            requireNonNull(value);
        }
    }

    /** Writes zeros over the array; null is ignored. */
    public static void zeroize(byte[] bytes) {
        if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
        }
    }

    /** Writes random bytes over the array; null is ignored. */
    public static void scrambleBytes(byte[] bytes) {
        if (bytes != null) {
            RANDOM.nextBytes(bytes);
        }
    }

    /**
     * Overwrites each array in turn; null entries and a null outer array are skipped.
     */
    public static void scrambleAll(byte[]... arrays) {
        if (arrays != null) {
            for (byte[] bytes : arrays) {
                scrambleBytes(bytes);
            }
        }
    }

    public static void scrambleValues(Map<String, byte[]> values) {
        if (values != null) {
            for (byte[] bytes : values.values()) {
                scrambleBytes(bytes);
            }
        }
    }

    public static void scrambleChars(char[] chars) {
        if (chars != null) {
            for (int i = 0; i < chars.length; i++) {
                // Character.MAX_VALUE + 1 is 65536, so nextInt can yield every char value from 0
                // to 0xFFFF.
                chars[i] = (char) RANDOM.nextInt(Character.MAX_VALUE + 1);
            }
        }
    }

    /**
     * Unlike scrambleBytes, this has no null check and passes the array straight to the generator.
     */
    public static void fillRandomBytes(byte[] bytes) {
        RANDOM.nextBytes(bytes);
    }

    public static byte[] copyOfRange(byte[] bytes, int from, int to) {
        return Arrays.copyOfRange(bytes, from, to);
    }

    public static void transferBytes(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /**
     * Works in two passes: the first sums the lengths so the result is allocated once, and the
     * second copies each part at the running offset. For example, parts of lengths 3 and 2 give a
     * 5-byte array with the second part starting at offset 3. A null part throws
     * NullPointerException in the first pass.
     */
    public static byte[] concatBytes(byte[]... parts) {
        int total = 0;
        for (byte[] part : parts) {
            total += part.length;
        }
        byte[] result = new byte[total];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, result, offset, part.length);
            offset += part.length;
        }
        return result;
    }

    /**
     * Joins the blocks into one array; offsets (one longer than blocks) receives the start of
     * each block and, last, the total length. A null block counts as empty.
     */
    public static byte[] concatWithLengths(byte[][] blocks, int[] offsets) {
        // A null blocks array counts as no blocks: offsets[0] becomes 0 and an empty array is
        // returned. The offsets array needs at least blocks.length + 1 slots.
        int count = blocks == null ? 0 : blocks.length;
        int total = 0;
        for (int i = 0; i < count; i++) {
            // For example, blocks of lengths 4, null and 2 give offsets 0, 4 and 4, and a total of
            // 6.
            offsets[i] = total;
            total += blocks[i] == null ? 0 : blocks[i].length;
        }
        offsets[count] = total;
        byte[] result = new byte[total];
        for (int i = 0; i < count; i++) {
            if (blocks[i] != null) {
                System.arraycopy(blocks[i], 0, result, offsets[i], blocks[i].length);
            }
        }
        return result;
    }

    /** Joins the UTF-8 bytes of the strings; lengths receives the byte length of each. */
    public static byte[] encodeStringsWithLengths(String[] values, int[] lengths) {
        byte[][] parts = new byte[values.length][];
        for (int i = 0; i < values.length; i++) {
            // The lengths are byte counts, not character counts, so a character that takes two
            // bytes in UTF-8 counts as 2. The lengths array needs at least values.length slots,
            // and a null string throws NullPointerException.
            parts[i] = values[i].getBytes(Charset.forName("UTF-8"));
            lengths[i] = parts[i].length;
        }
        return concatBytes(parts);
    }

    /** The UTF-8 bytes of the string followed by a terminating zero byte; null stays null. */
    public static byte[] stringToBytesPadded(String value) {
        if (value == null) {
            return null;
        }
        byte[] bytes = value.getBytes(Charset.forName("UTF-8"));
        // Arrays.copyOf fills the one extra slot with zero; for example, "ab" gives the 3 bytes
        // 0x61 0x62 0x00.
        return Arrays.copyOf(bytes, bytes.length + 1);
    }

    public static String toBase64(SecureByteArray value) {
        // The array from toByteArray is zeroed in the finally block whether encoding succeeds or
        // throws.
        byte[] bytes = value.toByteArray();
        try {
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } finally {
            zeroize(bytes);
        }
    }

    public static SecureByteArray decodeBase64ToSecure(String encoded, String charsetName)
            throws UnsupportedEncodingException {
        // charsetName is used only to turn the text into bytes before decoding; an unknown name
        // throws UnsupportedEncodingException.
        byte[] decoded = Base64.decode(encoded.getBytes(charsetName), Base64.NO_WRAP);
        return new SecureBytes(decoded, true);
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    /**
     * Returns false when the connectivity service is missing, when there is no active network, or
     * when the active network is not connected.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationContextHolder.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
