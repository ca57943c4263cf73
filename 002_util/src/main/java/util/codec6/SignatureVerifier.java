/*
 * Wraps a secure store whose key, entry and value transforms, opening, cleanup and verification
 * are all delegated to one KeyCipher created per instance. applyConfig must succeed first: it
 * accepts only Settings2, records the key source and initializes the cipher, and until then verify
 * refuses with a CryptoException. verify requires both byte arrays to be non-empty, asks the
 * cipher for the result using the recorded key source, then closes the store. Two static counters,
 * stateCounter and stateValue, are shared by all instances and rewritten modulo 128 by most
 * methods, and their parity picks between branches. Exception messages come from decodeString,
 * which reads static tables set up in the static initializer.
 */
package util.codec6;

import java.io.UnsupportedEncodingException;

import util.device.security.vault.Config;
import util.secure.crypto.api.CryptoException;
import util.device.security.vault.KeyStoreSource;

/**
 * Secure storage variant that hands key and value processing to a {@link KeyCipher}.
 */
class SignatureVerifier extends SecureStorage {

    private static final byte[] emptyBytes = new byte[]{};
    private static final String algorithm = new String(emptyBytes);

    /**
     * Field initializers run after super(storeName) returns, so getStoreKey() here sees whatever
     * state the superclass constructor left, and this one cipher object then serves every later
     * delegate call.
     */
    private final KeyCipher engine2 = new KeyCipher(getStoreKey());
    /**
     * Key source that verify passes to the cipher; it stays null until applyConfig runs, which
     * replaces a null source with KeyStoreSource.DEFAULT.
     */
    private KeyStoreSource keyType;
    private static char[] charTable2;
    private static int charOffset;
    private static boolean directMode;
    private static boolean charTableReady;
    /**
     * Each update to these shared counters takes % 128 of a non-negative sum, so both stay within
     * 0..127.
     */
    private static int stateCounter;
    private static int stateValue;
    private static byte[] byteTable3;
    private static int byteTableSize;

    static {
        // The byte table and the flags read by decodeString and decodeLiteral are set before
        // anything can build a message; then seed = 0 + 27, so stateValue starts at 27.
        initByteArray();
        stateCounter = 0;
        stateValue = 1;
        initFlags();
        int seed = stateCounter + 27;
        stateValue = seed % 128;
        if (seed % 2 == 0) {
        }
    }

    /**
     * Only forwards the name; the cipher is created by the field initializer, and the instance
     * refuses verification until applyConfig succeeds.
     */
    SignatureVerifier(String storeName) throws CryptoException {
        super(storeName);
    }

    /**
     * Configuration is one-shot: a call on an already ready store throws, and a config of any type
     * other than Settings2 throws with code 10901.
     */
    @Override
    public void applyConfig(Config config) throws CryptoException {
        if (this.isReady()) {
            throw new CryptoException(decodeString(127, null, null, new String(emptyBytes)).intern());
        } else if (!(config instanceof Settings2)) {
            throw new CryptoException(decodeString(127, null, null, new String(emptyBytes)).intern(), 10901);
        } else {
            // The key source, cipher initialization and ready flag change together under the lock,
            // so ready becomes true only after initialize returns; if initialize throws, ready
            // stays false.
            synchronized (this.lock) {
                Settings2 settings = (Settings2) config;
                KeyStoreSource source = settings.getType();
                this.keyType = source == null ? KeyStoreSource.DEFAULT : source;
                this.engine2.initialize(this.getStoreKey(), config);
                this.ready = true;
            }

        }
    }

    /**
     * Returns the cipher's answer for src and signature, throwing a CryptoException when the store
     * is not ready or either array is null or empty.
     */
    @Override
    public boolean verify(byte[] src, byte[] signature) throws CryptoException {
        int padding = 2 % 2;
        int counter = stateCounter;
        // (a & b) + (a | b) equals a + b, so this is counter + 95; a counter of 0 gives 95, which
        // is odd, so the else branch runs.
        int next = (counter & 95) + (counter | 95);
        stateValue = next % 128;
        boolean ready;
        if (next % 2 == 0) {
            ready = this.isReady();
            try {
                byte zero = 0;
                ((Integer) Object.class.getMethod(decodeLiteral(zero, zero, zero), new Class[0]).invoke((Object) null)).intValue();
            } catch (Throwable failure) {
                // Reflection wraps the underlying exception in an InvocationTargetException;
                // taking the cause when present lets the original exception propagate, and
                // sneakyThrow passes a checked one without a throws clause.
                throw sneakyThrow(failure.getCause() != null ? failure.getCause() : failure);
            }
        } else {
            ready = this.isReady();
        }

        if (!ready) {
            throw new CryptoException(decodeString(127, null, null, new String(emptyBytes)).intern());
        }

        // A null or empty src, or a null or empty signature, falls through to the final throw.
        if (src != null) {
            int mixed = stateValue + 111;
            stateCounter = mixed % 128;
            boolean hasSource;
            if (mixed % 2 != 0) {
                int length = src.length;
                try {
                    byte zero = 0;
                    ((Integer) Object.class.getMethod(decodeLiteral(zero, zero, zero), new Class[0]).invoke((Object) null)).intValue();
                    hasSource = length != 0;
                } catch (Throwable failure) {
                    throw sneakyThrow(failure.getCause() != null ? failure.getCause() : failure);
                }
            } else {
                hasSource = src.length != 0;
            }

            if (hasSource && signature != null) {
                int step = stateValue + 7;
                stateCounter = step % 128;
                boolean hasSignature;
                if (step % 2 == 0) {
                    hasSignature = signature.length != 0;
                } else {
                    int length = signature.length;
                    int trap = 88 / 0;
                    hasSignature = length != 0;
                }

                if (hasSignature) {
                    // Uses the key source chosen in applyConfig, which is never null once the
                    // store is configured.
                    boolean verified = this.engine2.saveEncrypted(src, signature, this.keyType);
                    // The store is closed after each completed verification; if saveEncrypted
                    // throws, close is skipped.
                    this.close();
                    int counterAfter = stateCounter;
                    // 2(a | b) - (a ^ b) equals a + b, so this is counterAfter + 15; for example
                    // 40 gives 55.
                    int result = ((counterAfter | 15) << 1) - (counterAfter ^ 15);
                    stateValue = result % 128;
                    if (result % 2 == 0) {
                    }

                    return verified;
                }
            }
        }

        // Single exit for every rejected input; only the not-ready case throws earlier.
        throw new CryptoException(decodeString(127, null, null, new String(emptyBytes)).intern());
    }

    /**
     * Returns the static algorithm field unchanged; the counter updates around it do not affect
     * the result.
     */
    @Override
    protected final String getCipherName() {
        int padding = 2 % 2;
        int value = stateValue + 13;
        stateCounter = value % 128;
        if (value % 2 != 0) {
        }

        String name = algorithm;
        int counter = stateCounter + 39;
        stateValue = counter % 128;
        if (counter % 2 == 0) {
        }

        return name;
    }

    /**
     * The result is whatever the cipher's decryptRaw returns for key; the counter arithmetic
     * before and after leaves it untouched.
     */
    @Override
    protected final byte[] encryptKey(byte[] key) throws CryptoException {
        int padding = 2 % 2;
        int before = stateCounter + 75;
        stateValue = before % 128;
        if (before % 2 == 0) {
        }

        byte[] result = this.engine2.decryptRaw(key);
        int after = stateCounter + 51;
        stateValue = after % 128;
        if (after % 2 == 0) {
        }

        return result;
    }

    /**
     * Returns the cipher's rawEncrypt output for entry.
     */
    @Override
    protected final byte[] decryptEntry(byte[] entry) throws CryptoException {
        int padding = 2 % 2;
        int value = stateValue;
        int before = ((value | 75) << 1) - (value ^ 75);
        stateCounter = before % 128;
        if (before % 2 != 0) {
        }

        byte[] result = this.engine2.rawEncrypt(entry);
        int current = stateValue;
        // (a ^ b) + ((a & b) << 1) equals a + b, so this is current + 25 before the % 128.
        int after = (current ^ 25) + ((current & 25) << 1);
        stateCounter = after % 128;
        if (after % 2 != 0) {
            try {
                byte zero = 0;
                ((Integer) Object.class.getMethod(decodeLiteral(zero, zero, zero), new Class[0]).invoke((Object) null)).intValue();
            } catch (Throwable failure) {
                throw sneakyThrow(failure.getCause() != null ? failure.getCause() : failure);
            }
        }

        return result;
    }

    /**
     * Returns the cipher's seal output for value, passed to the cipher as given.
     */
    @Override
    protected final byte[] encryptValue(byte[] value) throws CryptoException {
        int padding = 2 % 2;
        int before = stateCounter + 85;
        stateValue = before % 128;
        if (before % 2 == 0) {
        }

        byte[] result = this.engine2.seal(value);
        int current = stateValue;
        int after = (current & 71) + (current | 71);
        stateCounter = after % 128;
        if (after % 2 != 0) {
            int trap = 17 / 0;
        }

        return result;
    }

    /**
     * Returns sealData's output; the cipher is called before the parity check, so its result is
     * computed whichever branch follows.
     */
    @Override
    protected final byte[] decryptValue(byte[] value) throws CryptoException {
        int padding = 2 % 2;
        int current = stateValue;
        int before = (current & 111) + (current | 111);
        stateCounter = before % 128;
        byte[] result = this.engine2.sealData(value);
        if (before % 2 != 0) {
            try {
                byte zero = 0;
                ((Integer) Object.class.getMethod(decodeLiteral(zero, zero, zero), new Class[0]).invoke((Object) null)).intValue();
            } catch (Throwable failure) {
                throw sneakyThrow(failure.getCause() != null ? failure.getCause() : failure);
            }
        }

        return result;
    }

    /**
     * A fixed limit: 524288 is 512 × 1024, returned whatever the counters hold.
     */
    @Override
    protected final int getMaxValueLength() {
        int padding = 2 % 2;
        int before = stateCounter + 73;
        stateValue = before % 128;
        if (before % 2 == 0) {
        }

        int after = stateValue + 47;
        stateCounter = after % 128;
        if (after % 2 != 0) {
        }

        return 524288;
    }

    /**
     * Both branches hand the current store key to the cipher's save, so opening goes through the
     * cipher.
     */
    @Override
    protected final void openStore(String name) throws CryptoException {
        int padding = 2 % 2;
        int step = stateCounter + 45;
        stateValue = step % 128;
        if (step % 2 != 0) {
            this.engine2.save(this.getStoreKey());
        } else {
            this.engine2.save(this.getStoreKey());
            int trap = 66 / 0;
        }

    }

    /**
     * Clears the cipher's keys; the counter updates and the optional reflective call come after
     * that.
     */
    @Override
    protected final void releaseResources() {
        int padding = 2 % 2;
        int value = stateValue;
        // Same identity as in the other methods: this is value + 119.
        int before = (value ^ 119) + ((value & 119) << 1);
        stateCounter = before % 128;
        if (before % 2 != 0) {
        }

        this.engine2.clearKeys();
        int current = stateCounter;
        int after = ((current | 75) << 1) - (current ^ 75);
        stateValue = after % 128;
        if (after % 2 == 0) {
            try {
                byte zero = 0;
                ((Integer) Object.class.getMethod(decodeLiteral(zero, zero, zero), new Class[0]).invoke((Object) null)).intValue();
            } catch (Throwable failure) {
                throw sneakyThrow(failure.getCause() != null ? failure.getCause() : failure);
            }
        }

    }

    /**
     * Rebuilds a string in reverse order: each output char is a table entry minus charOffset, with
     * the table index taken from the source's last element first and moved by shift. The flags
     * pick the source: the bytes of byteSource, the chars of charSource, or codeSource.
     */
    private static String decodeString(int shift, String charSource, int[] codeSource, String byteSource) {
        byte[] bytes;
        try {
            bytes = byteSource != null ? byteSource.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }
        char[] chars = charSource != null ? charSource.toCharArray() : null;
        char[] table = charTable2;
        int offset = charOffset;
        char[] result;
        // initFlags is the only writer of these flags and sets charTableReady to true, so this
        // byte-based branch is the one taken; the other two run only if the flags change.
        if (charTableReady) {
            int before = stateCounter + 71;
            stateValue = before % 128;
            result = new char[bytes.length];

            for (int index = 0; index < result.length; ++index) {
                int step = stateCounter + 23;
                stateValue = step % 128;
                // Reads from the end: for a length of 3, output positions 0, 1, 2 take source
                // positions 2, 1, 0.
                result[index] = (char) (table[bytes[result.length - 1 - index] + shift] - offset);
            }

            return new String(result);
        } else if (directMode) {
            result = new char[chars.length];
            int padding = 2 % 2;

            for (int index = 0; index < result.length; ++index) {
                result[index] = (char) (table[chars[result.length - 1 - index] - shift] - offset);
            }

            return new String(result);
        } else {
            int before = stateValue + 51;
            stateCounter = before % 128;
            result = new char[codeSource.length];

            for (int index = 0; index < result.length; ++index) {
                result[index] = (char) (table[codeSource[result.length - 1 - index] - shift] - offset);
                int step = stateValue + 111;
                stateCounter = step % 128;
            }

            return new String(result);
        }
    }

    /**
     * Sets the decoding parameters decodeString reads; the static initializer calls it after
     * initByteArray.
     */
    static void initFlags() {
        directMode = true;
        charOffset = 20;
        charTableReady = true;
        charTable2 = new char[]{};
    }

    /**
     * Builds 8 - 3 × lengthAdjust bytes: the first is base × 3 + 104, and each later byte is the
     * previous one plus the next table entry plus 3, with table reads starting just after index 3
     * - 4 × startAdjust. With all arguments 0 that is 8 bytes and table reads from index 4.
     */
    private static String decodeLiteral(short base, short lengthAdjust, byte startAdjust) {
        int current = base * 3 + 104;
        byte[] table = byteTable3;
        int last = 8 - lengthAdjust * 3;
        int position = 0;
        int index = 3 - startAdjust * 4;
        byte[] result = new byte[last];
        // last becomes the final output position, so the loop returns right after writing it.
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        // With no table, the first byte is derived from index and last instead of from base.
        if (table == null) {
            previous = index;
            delta = last;
            emit = false;
        } else {
            emit = true;
        }

        // Alternates between emitting the current byte and deriving the next one from the table
        while (true) {
            if (emit) {
                result[position] = (byte) current;
                if (position == last) {
                    // The high-byte String constructor turns each byte into a char whose upper 8
                    // bits are 0, so every char lies in 0..255.
                    return new String(result, 0);
                }

                previous = current;
                index++;
                delta = table[index];
                position++;
                emit = false;
                continue;
            }

            // Next byte is previous plus the table step plus 3; a sum outside the byte range keeps
            // only its low 8 bits when cast on the next write.
            current = previous + delta + 3;
            emit = true;
        }
    }

    private static void initByteArray() {
        byteTable3 = new byte[]{};
        byteTableSize = 137;
    }

    /**
     * The generic cast is erased, so any Throwable, checked or not, is thrown unchanged; the
     * RuntimeException return type only lets callers write throw sneakyThrow(...), and the method
     * never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
