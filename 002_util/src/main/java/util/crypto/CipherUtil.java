/*
 * Derives keys with PBKDF2 over HMAC-SHA256 through Bouncy Castle, runs a byte transform through a
 * reflectively loaded engine, and hashes bytes through a reflectively loaded digester. Class
 * names, method names, algorithm names and error messages are all produced at run time by three
 * decoder methods that read static tables set by the static initializer, so every public call
 * depends on class initialization having finished. Each reflective step is wrapped the same way: a
 * failure is unwrapped through a Throwable method found by a decoded name, and the result is
 * rethrown. sneakyThrow then lets checked throwables leave without being declared, while expected
 * failures surface as CryptoException with a numeric code.
 */
package util.crypto;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import util.cipher.support.ByteArrays;
import org.bouncycastle.crypto.digests.SHA256Digest;
import util.secure.crypto.api.CryptoException;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;

public final class CipherUtil {

    // Lookup tables for the string decoders
    private static final byte[] emptyBytes;
    /**
     * Combined with constants to form decoder positions; for example keyIndex | 0x1d is 34 | 29 =
     * 63, and keyIndex - 1 is 33.
     */
    private static int keyIndex;
    /**
     * Multiplied by each character's index in decodeChars, so it must be set before the first
     * message or algorithm name is decoded.
     */
    private static long seed;
    private static char[] charTable;
    private static byte[] byteTable;
    private static int tableSize;

    static {
        // Tables and seed are filled here, before any public method can run, and emptyBytes, being
        // final, has to be assigned in this block.
        initByteTable();
        initCharTable();
        emptyBytes = new byte[] {};
        keyIndex = 34;
    }

    public static byte[] decrypt(byte[] data, byte[] key, int off, int len) throws CryptoException {
        return decryptInternal(data, key, off, len);
    }

    /**
     * Runs PBKDF2 with HMAC-SHA256: data is the password, key the salt, off the iteration count
     * and len the derived key size in bits, so len 256 yields a 32-byte array.
     */
    private static byte[] decryptInternal(byte[] data, byte[] key, int off, int len) throws CryptoException {
        // A null or empty password or salt is rejected with code 10302 before Bouncy Castle sees
        // it; off and len are not checked here.
        if (ByteArrays.isNullOrEmpty(data) || ByteArrays.isNullOrEmpty(key)) {
            throw new CryptoException(decodeChars(0, '\0', 46).intern(), 10302);
        }
        // A new generator is made on each call, so no derivation state is shared between callers.
        PKCS5S2ParametersGenerator blockCipher = new PKCS5S2ParametersGenerator(new SHA256Digest());
        blockCipher.init(data, key, off);
        return ((KeyParameter) blockCipher.generateDerivedParameters(len)).getKey();
    }

    /**
     * Turns data[off..off+len) plus a decoded algorithm name into a key object, gets an engine
     * from a static factory on a second decoded class, hands the key to the engine, and returns
     * the byte[] the engine produces for aKey.
     */
    public static byte[] decryptWithKey(byte[] data, int off, int len, byte[] aKey) throws CryptoException {
        try {
            try {
                String algorithm = decodeChars(46, '\0', 10).intern();
                Object keySpec;
                try {
                    Class<?> c = Class.forName(decodeLiteral((byte) (keyIndex - 1), emptyBytes[15], (byte) -emptyBytes[12]));
                    keySpec = c.getDeclaredConstructor(byte[].class, int.class, int.class, String.class)
                            .newInstance(new Object[] { data, off, len, algorithm });
                } catch (Throwable t) {
                    // Rethrows the underlying cause of a reflective failure
                    Throwable cause;
                    try {
                        Class<?> c = Throwable.class;
                        // The no-argument Throwable method is found by a decoded name and invoked
                        // on t; a non-null result is thrown in place of t.
                        cause = (Throwable) c.getMethod(decodeBytes((byte) -1, (short) 0, 0), (Class<?>[]) null)
                                .invoke(t, (Object[]) null);
                    } catch (Throwable failure) {
                        // If the lookup or invocation itself fails, its cause is preferred, so the
                        // wrapper from a failed reflective invocation is not what escapes.
                        Throwable inner = failure.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw failure;
                    }
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // Same arguments as the earlier decodeChars call, so this yields the same name
                // again.
                String engineAlgorithm = decodeChars(46, '\0', 10).intern();
                Object engine;
                try {
                    Class<?> c = Class.forName(decodeLiteral((byte) (keyIndex | 0x1d), (byte) -emptyBytes[24], (byte) -emptyBytes[12]));
                    engine = c.getMethod(decodeLiteral((byte) 83, (byte) 20, emptyBytes[6]), String.class)
                            .invoke(null, new Object[] { engineAlgorithm });
                } catch (Throwable t) {
                    Throwable cause;
                    try {
                        Class<?> c = Throwable.class;
                        cause = (Throwable) c.getMethod(decodeBytes((byte) -1, (short) 0, 0), (Class<?>[]) null)
                                .invoke(t, (Object[]) null);
                    } catch (Throwable failure) {
                        Throwable inner = failure.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw failure;
                    }
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // The engine receives keySpec through a method taking Key before its byte[] method
                // is called, so keySpec must be a Key instance; otherwise this invocation fails
                // and the unwrapped error is rethrown.
                try {
                    Class<?> c = Class.forName(decodeLiteral((byte) (keyIndex | 0x1d), (byte) -emptyBytes[24], (byte) -emptyBytes[12]));
                    c.getMethod(decodeLiteral((byte) -emptyBytes[13], emptyBytes[21], (byte) -emptyBytes[87]), Key.class)
                            .invoke(engine, new Object[] { keySpec });
                } catch (Throwable t) {
                    Throwable cause;
                    try {
                        Class<?> c = Throwable.class;
                        cause = (Throwable) c.getMethod(decodeBytes((byte) -1, (short) 0, 0), (Class<?>[]) null)
                                .invoke(t, (Object[]) null);
                    } catch (Throwable failure) {
                        Throwable inner = failure.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw failure;
                    }
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                try {
                    Class<?> c = Class.forName(decodeLiteral((byte) (keyIndex | 0x1d), (byte) -emptyBytes[24], (byte) -emptyBytes[12]));
                    // aKey is the input bytes for the engine here, not key material; the data, off
                    // and len range supplied the key.
                    return (byte[]) c.getMethod(decodeLiteral((byte) 93, emptyBytes[8], emptyBytes[22]), byte[].class)
                            .invoke(engine, new Object[] { aKey });
                } catch (Throwable t) {
                    Throwable cause;
                    try {
                        Class<?> c = Throwable.class;
                        cause = (Throwable) c.getMethod(decodeBytes((byte) -1, (short) 0, 0), (Class<?>[]) null)
                                .invoke(t, (Object[]) null);
                    } catch (Throwable failure) {
                        Throwable inner = failure.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw failure;
                    }
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            } catch (Exception e) {
                // Any Exception from the reflective steps, including unwrapped causes, becomes
                // code 10701; an Error skips this handler and reaches sneakyThrow unchanged.
                throw new CryptoException(decodeChars(56, '\ude42', 31).intern(), 10701);
            }
        } catch (Throwable t) {
            // The CryptoException built by the inner handler also lands here and leaves as the
            // same object.
            throw sneakyThrow(t);
        }
    }

    /**
     * A NoSuchAlgorithmException that escapes digestWith through sneakyThrow becomes code 10702,
     * with the same message text as code 10701.
     */
    public static byte[] digest(byte[] data) throws CryptoException {
        byte[] res;
        try {
            res = digestWith(data, decodeChars(87, '\u7ae1', 7).intern());
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(decodeChars(56, '\ude42', 31).intern(), 10702);
        }
        return res;
    }

    /**
     * Gets a digester from a static factory taking algostr, feeds data through a method taking
     * byte[], then returns the byte[] from a no-argument method; the three calls run in that order
     * on the same digester object.
     */
    private static byte[] digestWith(byte[] data, String algostr) throws CryptoException, NoSuchAlgorithmException {
        try {
            // Null or empty data or algorithm name gives code 10303; the outer handler catches
            // that throw and rethrows it unchanged.
            if (data == null || data.length <= 0 || algostr == null || algostr.length() <= 0) {
                throw new CryptoException(decodeChars(0, '\0', 46).intern(), 10303);
            }
            Object digester;
            try {
                Class<?> c = Class.forName(decodeLiteral((byte) -emptyBytes[5], emptyBytes[32], (byte) -emptyBytes[12]));
                digester = c.getMethod(decodeLiteral((byte) 83, (byte) 20, emptyBytes[6]), String.class)
                        .invoke(null, new Object[] { algostr });
            } catch (Throwable t) {
                Throwable cause;
                try {
                    Class<?> c = Throwable.class;
                    cause = (Throwable) c.getMethod(decodeBytes((byte) -1, (short) 0, 0), (Class<?>[]) null)
                            .invoke(t, (Object[]) null);
                } catch (Throwable failure) {
                    Throwable inner = failure.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw failure;
                }
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            try {
                Class<?> c = Class.forName(decodeLiteral((byte) -emptyBytes[5], emptyBytes[32], (byte) -emptyBytes[12]));
                c.getMethod(decodeLiteral((byte) 78, (byte) (emptyBytes[41] - 1), emptyBytes[15]), byte[].class)
                        .invoke(digester, new Object[] { data });
            } catch (Throwable t) {
                Throwable cause;
                try {
                    Class<?> c = Throwable.class;
                    cause = (Throwable) c.getMethod(decodeBytes((byte) -1, (short) 0, 0), (Class<?>[]) null)
                            .invoke(t, (Object[]) null);
                } catch (Throwable failure) {
                    Throwable inner = failure.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw failure;
                }
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            try {
                Class<?> c = Class.forName(decodeLiteral((byte) -emptyBytes[5], emptyBytes[32], (byte) -emptyBytes[12]));
                // nameKey and nameKey - 3 serve as the decoder's position and length arguments.
                byte nameKey = (byte) (emptyBytes[62] - 1);
                return (byte[]) c.getMethod(decodeLiteral(nameKey, (byte) (nameKey - 3), emptyBytes[22]), (Class<?>[]) null)
                        .invoke(digester, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause;
                try {
                    Class<?> c = Throwable.class;
                    cause = (Throwable) c.getMethod(decodeBytes((byte) -1, (short) 0, 0), (Class<?>[]) null)
                            .invoke(t, (Object[]) null);
                } catch (Throwable failure) {
                    Throwable inner = failure.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw failure;
                }
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Decodes an encoded string from emptyBytes
    private static String decodeLiteral(short pos, byte length, int key) {
        // Produces 31 - length bytes as a running sum: the first is 117 - key and each next adds
        // temp[index] - 3 with reads starting at pos + 5, so length 20 gives 11 bytes using
        // temp[pos+5] through temp[pos+14].
        int index = pos;
        int value = 117 - key;
        index += 4;
        byte[] temp = emptyBytes;
        int size = 31 - length;
        int idx = 0;
        byte[] result = new byte[size];
        if (temp == null) {
            value = size + value - 3;
        }
        while (true) {
            index++;
            result[idx++] = (byte) value;
            if (idx == size) {
                // The hibyte constructor puts 0 in each char's high byte, so each char is its byte
                // taken as 0 to 255.
                return new String(result, 0);
            }
            // The sum is kept as an int, and only its low 8 bits survive the byte cast, so values
            // past 127 wrap.
            value = value + temp[index] - 3;
        }
    }

    // Decodes an encoded string from byteTable
    private static String decodeBytes(byte pos, short length, int key) {
        // Output length is 8 - 4 * length, so length 0 gives 8 bytes and length 1 gives 4; the
        // first byte is 2 * key + 103 and each next subtracts temp[idx] + 9, reading from
        // temp[pos+5] onward.
        int idx = pos;
        byte[] temp = byteTable;
        int value = 2 * key;
        value += 103;
        idx += 4;
        int count = 0;
        int last = 8 - 4 * length;
        byte[] result = new byte[last];
        last--;
        if (temp == null) {
            value = last - value - 9;
        }
        while (true) {
            idx++;
            result[count] = (byte) value;
            // count is compared before it is incremented, so the loop stops right after writing
            // index last.
            if (count++ == last) {
                return new String(result, 0);
            }
            value = value - temp[idx] - 9;
        }
    }

    // Decodes an encoded string from charTable
    private static String decodeChars(int key, char start, int length) {
        char[] res = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is charTable[key+i] XORed with i * seed and start, computed as a long and
            // cut to its low 16 bits; for i = 0 the product is 0, leaving charTable[key] ^ start.
            res[i] = (char) (charTable[key + i] ^ i * seed ^ start);
        }
        return new String(res);
    }

    static void initCharTable() {
        charTable = new char[] {};
        seed = 843828973681737089L;
    }

    private static void initByteTable() {
        byteTable = new byte[] {};
        tableSize = 229;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased, so any
        // throwable leaves unchanged; the RuntimeException return type lets callers write throw
        // sneakyThrow(t) so the compiler treats that path as ending.
        throw (T) thrown;
    }
}
