/*
 * Builds the error result for an out-of-band request and passes it to the IdpResultImpl
 * constructor as a code, the fixed value 2000, a message, the exception and a parameter map.
 * resolveCode picks the code in one of three ways: from whether the network is connected, from the
 * server status code in RequestTypes.Base, or by comparing a value read reflectively from the
 * OobException against fixed texts. buildMessage and buildParams supply the rest. Every text and
 * the accessor name are rebuilt at run time by decodeChars and decodeName from the static tables.
 * Those tables are filled by the static initializer before any constructor can run.
 */
package util.oob;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobResponse;
import util.device.probe.CodecUtil;
import util.idp.core.IdpResultImpl;
import util.secrets.RequestTypes;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link com.welrotec.idp.mobile.oob.OobResponse} implementation.
 *
 */
@SuppressWarnings("WeakerAccess")
public class OobErrorResponse extends IdpResultImpl implements OobResponse {

    /**
     * Encoded character table that decodeChars reads by offset and length; the static initializer
     * fills it.
     */
    private static char[] chars;
    /**
     * Multiplier that decodeChars combines with each character's position.
     */
    private static long seed;
    private static byte[] bytes;
    private static int bytesLimit;
    /**
     * Step table that decodeName reads to rebuild the accessor name used by exceptionValue.
     */
    private static byte[] pool;
    private static int poolSize;

    // Loads the encoded character table used by decodeChars.
    static {
        try {
            // The tables and the seed must be set before anything calls decodeChars or decodeName,
            // and static methods only run after this block has finished.
            initPool();
            initBytes();
            seed = -3212279448974642387L;
            // 1282 chars cover the highest slice requested, which is offset 1228 plus 54 chars in
            // buildMessage; asCharBuffer reads each pair of bytes as one big-endian char.
            char[] buffer = new char[1282];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(buffer, 0, 1282);
            chars = buffer;
        } catch (Throwable t) {
            // Any failure here makes class initialization fail, so the class cannot be used.
            throw rethrow(t);
        }
    }

    /**
     * The code, message and parameters are all derived from the same baseInfo and exception; a
     * non-null message overrides the derived text.
     */
    public OobErrorResponse(RequestTypes.Base baseInfo, OobException exception, String message) {
        super(resolveCode(baseInfo, exception),
                2000,
                buildMessage(baseInfo, exception, message),
                exception,
                buildParams(baseInfo));
    }

    /**
     * With no exception and no message, both the code and the message come from baseInfo.
     */
    public OobErrorResponse(RequestTypes.Base baseInfo) {
        this(baseInfo, null, null);
    }

    /**
     * Uses the same fixed text that buildMessage picks for a non-null exception and passes an
     * empty parameter map, because there is no baseInfo.
     */
    public OobErrorResponse(OobException exception) {
        super(resolveCode(null, exception),
                2000,
                decodeChars(53, '\u5811', 0).intern(),
                exception,
                new HashMap<>());
    }

    /**
     * Convenience method to build a parameters map.
     */
    protected static final Map<String, Object> buildParams(RequestTypes.Base baseInfo) {
        // A new map on every call; a null baseInfo yields an empty map instead of failing.
        Map<String, Object> params = new HashMap<>();
        if (baseInfo != null) {
            params.put(decodeChars(19, (char) 0, 53).intern(), baseInfo.port);
            params.put(decodeChars(22, (char) 0, 72).intern(), baseInfo.path);
            params.put(decodeChars(15, (char) 19276, 94).intern(), baseInfo.code);
            params.put(decodeChars(18, (char) 50401, 109).intern(), baseInfo.host);
        }
        return params;
    }

    protected static final int resolveCode(RequestTypes.Base baseInfo, OobException exception) {
        // Fallback code that every path keeps unless a later branch overrides it, for example when
        // baseInfo is null or its status code is not listed.
        int resolved = CodecUtil.isNetworkConnected()
                ? 5000
                : 5004;
        // The exception takes precedence over baseInfo. When an exception is given, its value is
        // compared against each text in order, the first match wins, and no match keeps the
        // network fallback.
        if (exception == null) {
            if (baseInfo != null) {
                // Maps the server status code to an error code.
                switch (baseInfo.code) {
                    // Unlisted codes fall to default and keep the fallback. For example, code 304
                    // gives 5001, and code 1000 gives 5000 even when offline, where the fallback
                    // would be 5004.
                    case 0:
                        resolved = 0;
                        break;
                    case 200:
                        resolved = 5005;
                        break;
                    case 201:
                        resolved = 5006;
                        break;
                    case 301:
                        resolved = 5012;
                        break;
                    case 303:
                        resolved = 5013;
                        break;
                    case 304:
                        resolved = 5001;
                        break;
                    case 305:
                        resolved = 5011;
                        break;
                    case 306:
                        resolved = 5014;
                        break;
                    case 401:
                        resolved = 5017;
                        break;
                    case 501:
                        resolved = 5007;
                        break;
                    case 502:
                        resolved = 5016;
                        break;
                    case 503:
                        resolved = 5015;
                        break;
                    case 504:
                        resolved = 5002;
                        break;
                    case 505:
                        resolved = 5003;
                        break;
                    case 1000:
                        resolved = 5000;
                        break;
                    default:
                        break;
                }
            }
        } else if (decodeChars(27, (char) 0, 127).intern().equals(exceptionValue(exception))) {
            resolved = 5010;
        } else if (decodeChars(35, (char) 0, 154).intern().equals(exceptionValue(exception))) {
            resolved = 5011;
        } else if (decodeChars(31, '\u6647', 189).intern().equals(exceptionValue(exception))) {
            resolved = 5018;
        } else if (decodeChars(47, (char) 0, 220).intern().equals(exceptionValue(exception))
                || decodeChars(32, '\ua2b8', 267).intern().equals(exceptionValue(exception))) {
            resolved = 5020;
        } else if (decodeChars(18, (char) 0, 299).intern().equals(exceptionValue(exception))
                || decodeChars(24, (char) 0, 317).intern().equals(exceptionValue(exception))) {
            resolved = 5008;
        } else if (decodeChars(35, '\u56ee', 341).intern().equals(exceptionValue(exception))) {
            resolved = 5021;
        } else if (decodeChars(20, (char) 0, 376).intern().equals(exceptionValue(exception))
                || decodeChars(44, '\ud09b', 396).intern().equals(exceptionValue(exception))
                || decodeChars(30, (char) 0, 440).intern().equals(exceptionValue(exception))
                || decodeChars(48, '\u05fb', 470).intern().equals(exceptionValue(exception))
                || decodeChars(48, (char) 0, 518).intern().equals(exceptionValue(exception))
                || decodeChars(39, '\u52e3', 566).intern().equals(exceptionValue(exception))
                || decodeChars(43, (char) 0, 605).intern().equals(exceptionValue(exception))
                || decodeChars(48, (char) 0, 648).intern().equals(exceptionValue(exception))
                || decodeChars(89, (char) 0, 696).intern().equals(exceptionValue(exception))
                || decodeChars(28, '\uf2c6', 785).intern().equals(exceptionValue(exception))) {
            resolved = 5022;
        } else if (decodeChars(21, (char) 0, 813).intern().equals(exceptionValue(exception))
                || decodeChars(17, (char) 0, 834).intern().equals(exceptionValue(exception))
                || decodeChars(29, '\u2ac1', 851).intern().equals(exceptionValue(exception))
                || decodeChars(49, '\u9178', 880).intern().equals(exceptionValue(exception))
                || decodeChars(33, '\u80cb', 929).intern().equals(exceptionValue(exception))
                || decodeChars(61, (char) 0, 962).intern().equals(exceptionValue(exception))
                || decodeChars(42, (char) 0, 1023).intern().equals(exceptionValue(exception))) {
            resolved = 5009;
        } else if (decodeChars(16, (char) 0, 1065).intern().equals(exceptionValue(exception))) {
            resolved = 5023;
        } else if (decodeChars(21, (char) 0, 1081).intern().equals(exceptionValue(exception))
                || decodeChars(64, (char) 0, 1102).intern().equals(exceptionValue(exception))
                || decodeChars(15, (char) 0, 1166).intern().equals(exceptionValue(exception))) {
            resolved = 5024;
        }
        // Code 0 from the server resolves to 0, so callers get 0 rather than an error code.
        return resolved;
    }

    /**
     * Invokes the no-argument accessor of {@link OobException} whose name is held in the encoded pool.
     */
    private static Object exceptionValue(OobException exception) {
        try {
            // A null parameter-type array selects the no-argument method, and a null argument
            // array invokes it with no arguments.
            return OobException.class.getMethod(decodeName(0, 0, (byte) 0), (Class<?>[]) null)
                    .invoke(exception, (Object[]) null);
        } catch (Throwable t) {
            // When the accessor itself throws, the cause is unwrapped from the reflection wrapper
            // so the caller sees the accessor's own exception; lookup failures are thrown as they
            // are.
            Throwable cause = t.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(t);
        }
    }

    private static String buildMessage(RequestTypes.Base baseInfo, OobException exception, String message) {
        String details;
        // Precedence is an explicit message, then an exception, then a missing baseInfo, then
        // status code 0, then a generic text. For example, a null message and exception with
        // baseInfo.code 0 gives the 2-char slice at offset 1181.
        if (null != message) {
            details = message;
        } else if (null != exception) {
            details = decodeChars(53, '\u5811', 0).intern();
        } else if (baseInfo == null) {
            details = decodeChars(54, '\ub2dd', 1228).intern();
        } else if (baseInfo.code == 0) {
            details = decodeChars(2, '\ufdb8', 1181).intern();
        } else {
            details = decodeChars(45, (char) 0, 1183).intern();
        }
        return details;
    }

    private static String decodeChars(int count, char key, int offset) {
        char[] buf = new char[count];
        for (int n = 0; n < count; n++) {
            // Each char is table char XOR (n * seed) XOR key, cut to 16 bits. At n = 0 the seed
            // term is 0, and with key 0 only the position term changes the char. For example,
            // count 19 at offset 53 reads chars[53..71], which is why the next slice starts at 72.
            buf[n] = (char) (chars[offset + n]
                    ^ n * seed
                    ^ key);
        }
        return new String(buf);
    }

    private static String decodeBytes(short mask, short off, int len) {
        // The output length is 8 - 3 * len and the first byte is 104 - 3 * mask. Each later byte
        // is the previous byte plus the step byte plus 3, with steps read from bytes[3 * off + 4]
        // onward.
        int length = 8 - 3 * len;
        byte[] data = bytes;
        int index = 3 * off + 4;
        int value = 104 - 3 * mask;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        int previous = 0;
        int step = 0;
        boolean write;
        if (data == null) {
            previous = value;
            step = last;
            write = false;
        } else {
            write = true;
        }
        while (true) {
            if (write) {
                out[pos] = (byte) value;
                if (pos == last) {
                    // The hibyte String constructor with 0 maps each byte to a char in 0 to 255.
                    return new String(out, 0);
                }
                previous = value;
                step = data[index];
                pos++;
                write = false;
                continue;
            }
            index++;
            value = previous + step + 3;
            write = true;
        }
    }

    private static void initBytes() {
        // Supplies the step table read by decodeBytes, together with a limit value.
        bytes = new byte[]{};
        bytesLimit = 185;
    }

    private static String decodeName(int mask, int off, byte pos) {
        // The output length is 10 - 4 * off and the first byte is 3 * pos + 103. Each later byte
        // is the previous byte minus the step byte minus 7.
        int value = 3 * pos + 103;
        byte[] data = pool;
        int length = 10 - 4 * off;
        int index = 3 - 4 * mask;
        byte[] out = new byte[length];
        int written = 0;
        int previous = 0;
        int step = 0;
        boolean write;
        if (data == null) {
            previous = length;
            step = value;
            write = false;
        } else {
            write = true;
        }
        while (true) {
            if (write) {
                out[written] = (byte) value;
                written++;
                // The index moves before the step is read, so decodeName(0, 0, 0) produces 10
                // bytes and reads the steps pool[4] through pool[12].
                index++;
                if (written == length) {
                    return new String(out, 0);
                }
                previous = value;
                step = data[index];
                write = false;
                continue;
            }
            value = previous - step - 7;
            write = true;
        }
    }

    private static void initPool() {
        // Supplies the step table read by decodeName, together with a size value.
        pool = new byte[]{};
        poolSize = 9;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure turns the cast to T into no check, so a checked throwable escapes without being
        // declared. The RuntimeException return type lets callers write throw rethrow(t) so the
        // compiler treats the path as ending, although the method never returns.
        throw (T) thrown;
    }
}
