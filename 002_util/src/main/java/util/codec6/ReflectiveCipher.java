/*
 * Implements the SecureStorage hooks as pass-throughs: when they return normally, the key, entry
 * and value methods hand back the very array they were given, getMaxValueLength reports
 * Integer.MAX_VALUE, and getCipherName returns a string built once in the static initializer. Each
 * overridden method first advances one of two shared static counters, position and buffer, and the
 * parity of the new value decides whether an extra branch runs. Because the counters are static, a
 * call on any instance changes which branch the next call takes, on this or any other instance.
 */
package util.codec6;

import util.device.security.vault.Config;
import util.secure.crypto.api.CryptoException;

class ReflectiveCipher extends SecureStorage {
    private static final byte[] CIPHER_BYTES;
    private static final String CIPHER;
    /**
     * Subtracted from every character in decryptString; set by initShift during class
     * initialization, before any instance exists.
     */
    private static int shift;
    /**
     * Paired with buffer: each step reads one counter, adds a constant and stores the result mod
     * 128 in a counter, so both always stay in 0..127.
     */
    private static int position;
    private static int buffer;
    private static byte[] reflectionBuffer;
    private static int seed;

    ReflectiveCipher(String callerRef) {
        super(callerRef);
    }

    // The position/buffer counters steer branches that deliberately fail
    // (division by zero, null dereference, failing reflective lookup).
    @Override
    public void applyConfig(Config config) throws CryptoException {
        // With position 0, step is 43 and buffer becomes 43; later, next is 119, which is odd, so
        // the branch below is skipped.
        int step = position + 43;
        buffer = step % 128;
        // The exception message is built by decryptString and interned, so equal messages share
        // one String instance.
        if (isReady())
            throw new CryptoException(
                    decryptString(151, false, 52, "", 70).intern()
            );

        // This is reached only when isReady() returned false, so the flag is set at most once on
        // this path.
        ready = true;
        int next = position + 119;
        buffer = next % 128;
        if (next % 2 == 0) {
            int trap = 39 / 0;
        }
    }

    @Override
    public boolean verify(byte[] data, byte[] expected) throws CryptoException {
        // Since 128 is even, the stored counter has the same parity as step; the result depends
        // only on that parity, e.g. buffer 1 gives step 26 and false.
        int step = buffer + 25;
        position = step % 128;
        return step % 2 != 0;
    }

    @Override
    protected final byte[] encryptKey(byte[] key) throws CryptoException {
        try {
            int step = position + 77;
            buffer = step % 128;
            if (step % 2 == 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable t) {
                    // Reflective invoke wraps an exception thrown by the target in one whose cause
                    // is the real error, so the cause is rethrown when present and the wrapper
                    // otherwise.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            // The key leaves unchanged; the counter update above is the only lasting effect of a
            // normal return.
            return key;
        } catch (Throwable t) {
            // sneakyThrow rethrows any Throwable, checked or not, without it being declared; the
            // throw keyword is there only so the compiler sees this path end.
            throw sneakyThrow(t);
        }
    }

    @Override
    protected final byte[] decryptEntry(byte[] entry) throws CryptoException {
        int step = buffer + 17;
        position = step % 128;
        int next = buffer + 23;
        position = next % 128;
        // The branch runs when buffer + 23 is odd, that is when buffer was even before the call.
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return entry;
    }

    @Override
    protected final byte[] encryptValue(byte[] value) throws CryptoException {
        int step = buffer + 81;
        position = step % 128;
        int next = position + 45;
        buffer = next % 128;
        if (next % 2 == 0) {
            int trap = 8 / 0;
        }
        return value;
    }

    @Override
    protected final byte[] decryptValue(byte[] value) throws CryptoException {
        try {
            int step = buffer + 57;
            position = step % 128;
            // This method advances the counters twice: buffer feeds position, then the new
            // position feeds buffer for the second check.
            if (step % 2 != 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            // Uses the position just stored, so with buffer 0 the first step is 57, and next is 57
            // + 93 = 150, stored as 22.
            int next = position + 93;
            buffer = next % 128;
            if (next % 2 == 0) {
                int length = ((Object[]) null).length;
            }
            return value;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected final int getMaxValueLength() {
        try {
            int step = position + 59;
            buffer = step % 128;
            if (step % 2 == 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
            int next = buffer + 1;
            position = next % 128;
            // Returned only after the counter updates, so a caller of this getter still moves both
            // counters.
            return Integer.MAX_VALUE;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected final void openStore(String alternativeName) {
        try {
            int step = buffer + 53;
            position = step % 128;
            if (step % 2 != 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected final void releaseResources() {
        // The only effect is on buffer; no other state is touched.
        int step = position + 73;
        buffer = step % 128;
    }

    /**
     * @return the CIPHER
     */
    @Override
    protected final String getCipherName() {
        int step = position + 101;
        buffer = step % 128;
        // CIPHER is final and set once in the static block, so every call returns the same
        // instance.
        String name = CIPHER;
        int next = position + 71;
        buffer = next % 128;
        return name;
    }

    private static String decryptString(int val, boolean sub, int xor, String input, int offset) {
        try {
            Object source = input;
            // Both branches turn the input into a char array; they differ only in the extra
            // reflective call.
            if (source != null) {
                int step = buffer + 89;
                position = step % 128;
                if (step % 2 != 0) {
                    source = ((String) source).toCharArray();
                    try {
                        ((Integer) Object.class.getMethod(decodeLiteral((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                } else {
                    source = ((String) source).toCharArray();
                }
            }
            char[] data = (char[]) source;
            int length = offset;
            char[] layer1 = new char[length];
            // Only the first offset characters are read, so the input must be at least offset
            // long; char arithmetic wraps mod 65536, e.g. val 10 and 'A' (65) with shift 57 give
            // 18.
            for (int i = 0; i < length; i++) {
                layer1[i] = (char) (val + data[i]);
                layer1[i] -= shift;
            }
            // Rotates left by xor places: with length 5 and xor 2, [a,b,c,d,e] becomes
            // [c,d,e,a,b]; xor must not exceed length, or arraycopy throws.
            if (xor > 0) {
                char[] tmp = new char[length];
                // Copying into tmp first is needed because both of the following copies write into
                // layer1 while reading the original order.
                System.arraycopy(layer1, 0, tmp, 0, length);
                System.arraycopy(tmp, 0, layer1, length - xor, xor);
                System.arraycopy(tmp, xor, layer1, 0, length - xor);
            }
            // When sub is set the rotated array is reversed, e.g. [c,d,e,a,b] becomes [b,a,e,d,c].
            if (sub) {
                char[] output = new char[length];
                for (int i = 0; i < length; i++) {
                    int step = position + 29;
                    buffer = step % 128;
                    output[i] = layer1[length - i - 1];
                }
                layer1 = output;
            }
            return new String(layer1);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static void initTables() {
        reflectionBuffer = new byte[]{};
        seed = 179;
    }

    private static String decodeLiteral(short off, int len, byte xor) {
        byte[] table = reflectionBuffer;
        // The output holds 4 * len + 8 bytes; size is then reduced to the last index, so len 0
        // gives 8 bytes and a last index of 7.
        int size = 4 * len;
        size += 8;
        int value = 104 - 4 * xor;
        int index = 0;
        int tablePos = 3 - 3 * off;
        byte[] out = new byte[size];
        size--;
        int prev = 0;
        int add = 0;
        boolean emit;
        if (table == null) {
            prev = size;
            add = value;
            emit = false;
        } else {
            emit = true;
        }
        // The loop alternates: an emit pass writes value and loads the next table entry, then the
        // other pass sets value to the previous byte plus that entry plus 3.
        while (true) {
            if (emit) {
                tablePos++;
                out[index] = (byte) value;
                if (index++ == size) {
                    // The deprecated String(byte[], int) constructor puts the given high byte,
                    // here 0, above each byte, so each char is the byte's value taken from 0 to
                    // 255.
                    return new String(out, 0);
                }
                prev = value;
                add = table[tablePos];
                emit = false;
                continue;
            }
            value = prev + add + 3;
            emit = true;
        }
    }

    static void initShift() {
        shift = 57;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Order matters: the tables and the counters are set before initShift and before CIPHER is
        // built, and buffer is overwritten again just below.
        initTables();
        position = 0;
        buffer = 1;
        initShift();
        CIPHER_BYTES = new byte[]{};
        // new String(byte[]) decodes with the platform default charset.
        CIPHER = new String(CIPHER_BYTES);
        // position is 0 here, so step is 87, buffer becomes 87, and since 87 is odd the branch is
        // skipped.
        int step = position + 87;
        buffer = step % 128;
        if (step % 2 == 0) {
            int trap = 71 / 0;
        }
    }
}
