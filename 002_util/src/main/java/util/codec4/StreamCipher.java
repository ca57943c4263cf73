/*
 * Despite the method names, encrypt and decrypt run bytes through a Base64 codec that uses the
 * KeyTable alphabet, collecting output in a fresh ByteArrayOutputStream. On a codec failure, each
 * builds a message from decodeLiteral and a detail string read from the exception by reflection.
 * It then throws EncodeException or DecodeException with the original exception as cause. The
 * static block must fill _seed and _xor before these helpers run, and both entry points step two
 * shared static counters modulo 128.
 */
package util.codec4;

import java.io.ByteArrayOutputStream;
import org.bouncycastle.util.encoders.Encoder;

public class StreamCipher {

    /**
     * Created once in the static block after the seed and XOR state, then shared by every call.
     */
    private static final Encoder engine;

    /**
     * Set by _init; only its low 16 bits take part in decodeLiteral.
     */
    private static long _xor;
    /**
     * Read by makeLiteral as its table of step values.
     */
    private static byte[] _seed;
    private static int seedTag;
    private static int _v;
    private static int _pos;

    static {
        // Order matters: initSeed and _init set the state that makeLiteral and decodeLiteral read
        // before anything else in the class can run.
        initSeed();
        _v = 0;
        _pos = 1;
        _init();

        engine = new KeyTable();

        int initStep = _pos + 97;
        _v = initStep % 128;

        if (initStep % 2 != 0) {
        }
    }

    public static byte[] decrypt(byte[] in) {
        try {
            int unused = 2 % 2;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // A null in fails on in.length inside this try, so it takes the same error path as
                // a codec failure.
                engine.decode(in, 0, in.length, out);
            } catch (Exception e) {
                StringBuilder message = new StringBuilder()
                        .append(decodeLiteral("")
                        .intern());
                String detail;
                try {
                    // Looks the detail accessor up by its encoded name
                    Class type = Exception.class;
                    byte zero = 0;
                    byte zeroCopy = zero;
                    // Calls a no-argument public method of Exception, named by makeLiteral, on the
                    // caught exception to get the detail text.
                    detail = (String) type.getMethod(makeLiteral(zero, zeroCopy, zeroCopy), null).invoke(e, null);
                } catch (Throwable failure) {
                    // A failure inside the invoked method arrives wrapped, so its cause is
                    // rethrown in place of the wrapper.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // The caught exception becomes the cause, so its stack trace is kept.
                throw new DecodeException(message.append(detail).toString(), e);
            }

            int exitStep = _v + 83;
            _pos = exitStep % 128;

            switch (exitStep % 2 == 0 ? 0 : 1) {
                case 0:
                    int shifted = 4 >> 4;
                    break;
                default:
                    int remainder = 2 % 2;
                    break;
            }

            int finalStep = _v + 11;
            _pos = finalStep % 128;

            if (finalStep % 2 == 0) {
            }

            return out.toByteArray();
        } catch (Throwable t) {
            // Rethrows the DecodeException, or any other throwable, unchanged and without a
            // checked declaration.
            throw rethrow(t);
        }
    }

    public static byte[] encrypt(byte[] in) {
        try {
            int unused = 2 % 2;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Encoding reports errors the same way as decrypt does, but as EncodeException.
                engine.encode(in, 0, in.length, out);
            } catch (Exception e) {
                StringBuilder message = new StringBuilder()
                        .append(decodeLiteral("")
                        .intern());
                String detail;
                try {
                    // Looks the detail accessor up by its encoded name
                    Class type = Exception.class;
                    byte zero = 0;
                    byte zeroCopy = zero;
                    detail = (String) type.getMethod(makeLiteral(zero, zeroCopy, zeroCopy), null).invoke(e, null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                throw new EncodeException(message.append(detail).toString(), e);
            }

            int midStep = _pos + 1;
            _v = midStep % 128;
            if (midStep % 2 != 0) {
            }

            int remainder = 2 % 2;
            byte[] result = out.toByteArray();

            int lastStep = _v + 91;
            _pos = lastStep % 128;

            switch (lastStep % 2 == 0 ? (43 + 31) : (57 - 14)) {
                case (112 - 38):
                    final StreamCipher none = null;
                    try {
                        none.hashCode();
                    } catch (Throwable failure) {
                        throw failure;
                    }
                    break;
                case 71:
                    break;
            }

            return result;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Decodes an obfuscated string constant
    private static String decodeLiteral(String obf) {
        Object value = obf;
        int unused = 2 % 2;
        int entryStep = _v + 67;
        _pos = entryStep % 128;
        convert:
        {
            if (entryStep % 2 == 0) {
                int present;
                try {
                    int length = ((Object[]) null).length;
                    present = value != null ? 1 : 0;
                } catch (Throwable t) {
                    throw t;
                }
                if (present == 0) {
                    break convert;
                }
            } else if (value == null) {
                break convert;
            }
            int convertStep = _v + 1;
            _pos = convertStep % 128;
            if (convertStep % 2 == 0) {
                value = ((String) value).toCharArray();
                final StreamCipher none = null;
                try {
                    none.hashCode();
                } catch (Throwable t) {
                    throw t;
                }
            } else {
                value = ((String) value).toCharArray();
            }
            int done = 2 % 2;
        }
        char[] cstr = (char[]) value;
        char xor = cstr[0];
        char[] result = new char[cstr.length - 1];
        for (int i = 1; i < cstr.length; ++i) {
            // Each output char i - 1 comes from input char i XORed with i times the seed char and
            // with the low 16 bits of _xor.
            result[i - 1] = (char) (cstr[i] ^ (i * xor) ^ _xor);
        }
        return new String(result);
    }

    static void _init() {
        // Must run before decodeLiteral; the static block calls it.
        _xor = -2194548062664535618L;
    }

    // Builds a string from the seed table
    private static String makeLiteral(byte o, byte v, short x) {
        // Called with all-zero arguments, so the buffer holds 10 bytes and seed reading starts at
        // index 4.
        int off = 103 - 3 * o;
        int sl = 4 - 4 * x;
        byte[] sd = _seed;
        byte[] buf = new byte[10 + 3 * v];

        int i = 0;
        int b = 0;
        int s = 0;
        int stage;
        if (sd == null) {
            b = buf.length;
            s = sl;
            stage = 0;
        } else {
            stage = 1;
        }
        for (; ; ) {
            switch (stage) {
                case 0:
                    // Each byte after the first is the previous byte plus the next seed entry
                    // minus 7, cut to a byte when stored.
                    off = b + s - 7;
                    sl++;
                    stage = 1;
                    continue;
                case 1:
                    buf[i] = ((byte) off);
                    i++;
                    // new String(buf, 0) widens each byte to a char with a zero high byte.
                    if (i == buf.length) return new String(buf, 0);
                    b = off;
                    s = sd[sl];
                    stage = 0;
                    continue;
            }
        }
    }

    private static void initSeed() {
        _seed = new byte[]{};
        seedTag = 121;
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The unchecked cast lets checked throwables pass as if unchecked; the RuntimeException
        // return type only lets callers write throw rethrow(t).
        throw (T) t;
    }

}
