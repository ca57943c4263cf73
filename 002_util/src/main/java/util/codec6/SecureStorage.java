/*
 * Implements a key-value store over an SqlSecureStore engine, with subclasses supplying the key
 * and value transforms, the engine name, the value size limit and store opening. Each public
 * operation checks readiness and input, transforms the key or value outside the lock, then takes
 * one class-wide lock, opens the engine, acts, and closes it in a finally block. Message strings
 * are built at run time from static tables that the static initializer fills. Some list operations
 * and the slice copy go through reflection, and their exceptions are unwrapped and rethrown
 * unchecked.
 */
package util.codec6;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import util.device.sdk.app.ConfigManager;
import util.secure.crypto.api.CryptoException;
import util.secure.crypto.api.FingerprintSource;
import util.cipher.support.ByteArrays;
import util.crypto.store.SqlSecureStore;

/**
 * Base class for key-value stores whose keys and values are transformed by
 * subclasses before they reach the underlying {@link SqlSecureStore}.
 */
abstract class SecureStorage implements FingerprintSource {

    private final String name;
    /**
     * Only close() writes this field in the code shown here, setting it to false, so it becomes
     * true only through subclass code; every operation except wipe, close, putSlice and
     * isAvailable refuses to run while it is false.
     */
    protected boolean ready;

    /**
     * The lock is static, so operations on every instance of every subclass share one monitor and
     * run one at a time.
     */
    protected static final Object lock = new Object();
    protected final SqlSecureStore engine;

    SecureStorage(final String name) {
        this.name = name;
        this.engine = new SqlSecureStore(getCipherName(), name);
    }

    protected abstract String getCipherName();

    protected abstract byte[] encryptKey(byte[] key) throws CryptoException;

    protected abstract byte[] decryptEntry(byte[] blob) throws CryptoException;

    protected abstract byte[] encryptValue(byte[] data) throws CryptoException;

    protected abstract byte[] decryptValue(byte[] data) throws CryptoException;

    protected abstract int getMaxValueLength();

    protected abstract void openStore(final String storeKey) throws CryptoException;

    protected abstract void releaseResources();

    /**
     * Joins the name, a one-character string decoded from charTable, and the cipher name, so two
     * stores with the same name but different ciphers get different keys.
     */
    protected final String getStoreKey() {
        return name + decodeChars('\0', 1, 0).intern() + getCipherName();
    }

    @Override
    public final void put(final byte[] key, final byte[] value)
            throws CryptoException {
        // A closed or unopened store fails here, before any encryption work is done.
        if (!isReady()) {
            throw new CryptoException(decodeChars('\u7f83', 54, 1).intern());
        }

        // Null and empty keys and values are both rejected with code 10301; read and erase use
        // 10307 for the same check.
        if (ByteArrays.isNullOrEmpty(key) || ByteArrays.isNullOrEmpty(value)) {
            throw new CryptoException(decodeChars('\0', 46, 55).intern(), 10301);
        }

        checkKey(key);
        checkValueLength(value);

        // Both transforms run before the lock is taken, so slow encryption does not block other
        // threads; a failure here leaves the engine untouched.
        final byte[] storedKey = encryptKey(key);
        final byte[] storedValue = encryptValue(value);

        synchronized (lock) {
            // The engine is opened for each write and closed in the finally block, so an exception
            // from store() does not leave it open.
            engine.openForWrite();

            try {
                engine.store(storedKey, storedValue);
            } finally {
                engine.close();
            }
        }
    }

    @Override
    public final boolean isReady() {
        return ready;
    }

    @Override
    public final byte[] read(final byte[] rawKey)
            throws CryptoException {
        if (!isReady()) {
            throw new CryptoException(decodeChars('\u7f83', 54, 1).intern());
        }

        if (ByteArrays.isNullOrEmpty(rawKey)) {
            throw new CryptoException(decodeChars('\0', 46, 55).intern(), 10307);
        }

        checkKey(rawKey);

        final byte[] encryptedKey = encryptKey(rawKey);

        synchronized (lock) {
            // Reads call purge() where writes call openForWrite(), and the engine is still closed
            // afterward.
            engine.purge();

            try {
                final byte[] securedValue = engine.get(encryptedKey);
                // The stored value passes through decryptValue, while listEntries uses
                // decryptEntry on each blob.
                return decryptValue(securedValue);
            } finally {
                engine.close();
            }
        }
    }

    @Override
    public final ArrayList<byte[]> listEntries() throws CryptoException {
        // Everything is wrapped so that the Throwable declared by safeCreate and safeAdd reaches
        // the caller through sneakyThrow unchanged, which means callers can receive checked
        // exceptions this method does not declare.
        try {
            if (!isReady()) {
                throw new CryptoException(decodeChars('\u7f83', 54, 1).intern());
            }

            final ArrayList<byte[]> result = safeCreate();

            synchronized (lock) {
                engine.purge();

                try {
                    final List<byte[]> values = engine.getAllValues();
                    // A null list from the engine yields an empty result rather than an error.
                    if (values != null) {
                        for (final byte[] blob : values) {
                            final byte[] original = decryptEntry(blob);
                            safeAdd(result, original);
                        }
                    }
                } finally {
                    engine.close();
                }
            }

            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void clear() throws CryptoException {
        if (!isReady()) {
            throw new CryptoException(decodeChars('\u7f83', 54, 1).intern());
        }

        synchronized (lock) {
            engine.openForWrite();

            try {
                engine.clearTable();
            } finally {
                engine.close();
            }
        }
    }

    @Override
    public final void erase(final byte[] rawKey)
            throws CryptoException {
        if (!isReady()) {
            throw new CryptoException(decodeChars('\u7f83', 54, 1).intern());
        }

        if (ByteArrays.isNullOrEmpty(rawKey)) {
            throw new CryptoException(decodeChars('\0', 46, 55).intern(), 10307);
        }

        checkKey(rawKey);

        final byte[] encryptedKey = encryptKey(rawKey);

        synchronized (lock) {
            engine.openForWrite();

            try {
                engine.remove(encryptedKey);
            } finally {
                engine.close();
            }
        }
    }

    @Override
    public final void wipe() throws CryptoException {

        // No readiness check is made, so a closed store can still be wiped; openStore is called
        // with the store key first.
        synchronized (lock) {
            openStore(getStoreKey());
            engine.openForWrite();

            try {
                engine.truncate();
            } finally {
                engine.close();
            }

            // close() takes the same lock again, which is allowed because Java monitors are
            // reentrant, and it leaves the store not ready, so later calls to put or read throw
            // until the store is made ready again.
            close();
        }
    }

    @Override
    public final void close() {
        synchronized (lock) {
            // The flag is cleared before resources are released, so other operations see a closed
            // store even if releaseResources fails.
            ready = false;
            releaseResources();
        }
    }

    @Override
    public final void putSlice(final byte[] rawKey, final byte[] fullData,
                               final int offset, final int length)
            throws CryptoException {
        try {
            // This rejects a range that runs past the array; for example, offset 4 and length 8 on
            // a 10-byte array give 12 > 10 and throw.
            if (offset + length > fullData.length || offset < 0 || length < 0) {
                throw new CryptoException(decodeChars('\u82bd', 34, 101).intern());
            }

            if (ByteArrays.isNullOrEmpty(rawKey) || ByteArrays.isNullOrEmpty(fullData)) {
                throw new CryptoException(decodeChars('\0', 46, 55).intern(), 10301);
            }

            // The slice is copied into its own array, then put() applies the usual readiness, size
            // and encryption checks to it.
            final byte[] piece = new byte[length];
            safeArrayCopy(fullData, offset, piece, 0, length);

            put(rawKey, piece);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final boolean isAvailable() throws CryptoException {
        // The Android context comes from the ConfigManager singleton and is passed to the engine's
        // initialize.
        final Context ctx = ConfigManager.getInstance().getContext();
        return engine.initialize(ctx);
    }


    private void checkKey(final byte[] key) throws CryptoException {
        // Keys of up to 64 bytes pass; a 65-byte key throws. The limit applies to the raw key,
        // before encryptKey.
        if (key.length > 64) {
            throw new CryptoException(decodeChars('\0', 50, 135).intern());
        }
    }

    private void checkValueLength(final byte[] value) throws CryptoException {
        // The limit comes from the subclass and applies to the unencrypted value.
        if (value.length > getMaxValueLength()) {
            throw new CryptoException(decodeChars('\0', 55, 185).intern());
        }
    }

    private static byte[] keyBytes;
    private static int tableSeed;
    private static int counter;
    private static int state;
    private static byte[] byteTable;
    private static int byteSeed;
    private static long longKey;
    static {
        initByteTable();
        state = 0;
        counter = 1;
        initCharTable();
        initByteArray();
    }

    private static void initByteArray() {
        byte[] bytes = {};
        keyBytes = bytes;
        int n = 207;
        tableSeed = n;
    }

    static void initCharTable() {
        charTable = new char[] {};
        longKey = 7005368691232474756L;
    }

    // Each char is XORed with its index times longKey and with the given key char.
    private static String decodeChars(char first, int len, int strOffset) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            // Because * binds tighter than ^, i * longKey is computed first, and the long result
            // is cut to its low 16 bits by the char cast. The call reads charTable from strOffset
            // to strOffset + len - 1, so a call with offset 1 and length 54 reads entries 1
            // through 54.
            chars[i] = (char) (charTable[strOffset + i] ^ i * longKey ^ first);
        }
        return new String(chars);
    }
    private static char[] charTable;
    private static void initByteTable() {
        byte[] bytes = {};
        byteTable = bytes;
        byteSeed = 163;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<byte[]> safeCreate() throws Throwable {
        try {
            String a = decodeBytes((byte) (keyBytes[11] + 1), (byte) keyBytes[4], (byte) (keyBytes[4] - 1));
            Class<?> c = Class.forName(a);
            Constructor<?> ctor = c.getDeclaredConstructor();
            return (ArrayList<byte[]>) ctor.newInstance();
        } catch (Throwable t) {
            // A Throwable method named by decodeAlt is invoked on the failure. If it returns
            // non-null, that result is thrown instead of t; if the reflective call itself fails,
            // its cause (or the failure itself) is thrown.
            Throwable cause;
            try {
                Method m = Throwable.class.getMethod(decodeAlt((byte) 0, (byte) 0, 0));
                cause = (Throwable) m.invoke(t);
            } catch (Throwable inner) {
                Throwable real = inner.getCause();
                if (real != null) {
                    throw real;
                }
                throw inner;
            }
            if (cause != null) {
                throw cause;
            }
            throw t;
        }
    }

    private static void safeArrayCopy(final byte[] src, final int srcPos, final byte[] dst, final int dstPos,
                                      final int len) throws Throwable {
        try {
            String a = decodeBytes((byte) keyBytes[6], (byte) keyBytes[4],
                    (byte) (keyBytes[4] ^ 0x16 | keyBytes[4] & 0x16));
            Class<?> c = Class.forName(a);
            String b = decodeBytes((byte) -keyBytes[45], (byte) ((keyBytes[4] ^ -1) + ((keyBytes[4] & -1) << 1)),
                    (byte) -keyBytes[26]);
            // This looks up a static five-argument method (Object, int, Object, int, int) on a
            // class named by decoded bytes and invokes it with the copy arguments; the null
            // receiver means the method must be static.
            Method arrayCopy = c.getMethod(b, Object.class, int.class, Object.class, int.class, int.class);
            arrayCopy.invoke(null, src, srcPos, dst, dstPos, len);
        } catch (Throwable t) {
            Throwable cause;
            try {
                Method m = Throwable.class.getMethod(decodeAlt((byte) 0, (byte) 0, 0));
                cause = (Throwable) m.invoke(t);
            } catch (Throwable inner) {
                Throwable real = inner.getCause();
                if (real != null) {
                    throw real;
                }
                throw inner;
            }
            if (cause != null) {
                throw cause;
            }
            throw t;
        }
    }

    private static boolean safeAdd(final ArrayList<byte[]> list, final byte[] o) throws Throwable {
        try {
            String a = decodeBytes((byte) ((keyBytes[11] & 1) + (keyBytes[11] | 1)), (byte) keyBytes[4],
                    (byte) (keyBytes[4] - 1));
            Class<?> c = Class.forName(a);
            // This byte equals keyBytes[4] - 1 in two's complement, since ~x + 2x = x - 1, and it
            // serves as both the length base and the seed for the method name.
            byte nameBase = (byte) ((keyBytes[4] ^ -1) + ((keyBytes[4] & -1) << 1));
            String b = decodeBytes(nameBase, (byte) nameBase, (byte) keyBytes[8]);
            Method add = c.getMethod(b, Object.class);
            // The reflective call returns a boxed Boolean, which is unboxed here.
            return (boolean) add.invoke(list, o);
        } catch (Throwable t) {
            Throwable cause;
            try {
                Method m = Throwable.class.getMethod(decodeAlt((byte) 0, (byte) 0, 0));
                cause = (Throwable) m.invoke(t);
            } catch (Throwable inner) {
                Throwable real = inner.getCause();
                if (real != null) {
                    throw real;
                }
                throw inner;
            }
            if (cause != null) {
                throw cause;
            }
            throw t;
        }
    }

    // Builds a string byte by byte; each byte follows from the previous one and keyBytes.
    private static String decodeBytes(byte lengthBase, int seed, byte offsetBase) {
        int index = 29 - offsetBase;
        byte[] table = keyBytes;
        int value = 9 * seed + 97;
        // The output holds lengthBase + 3 bytes; with a length base of 5, eight bytes are produced
        // before the method returns.
        byte[] out = new byte[lengthBase + 3];
        int last = lengthBase + 2;
        int pos = 0;
        int prev = 0;
        int step = 0;
        boolean emit;
        if (table == null) {
            prev = value;
            step = index;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                // With a non-null table, the first byte is 9 * seed + 97 (97 when the seed is 0).
                // Each following byte is the previous one minus table[index] plus 4, with index
                // starting at 29 - offsetBase and moving up by one per byte.
                out[pos] = (byte) value;
                if (pos++ == last) {
                    // The two-argument String(byte[], int) constructor uses the int as the high
                    // byte of every char, so 0 maps each byte straight to a char in the range 0 to
                    // 255.
                    return new String(out, 0);
                }
                prev = value;
                step = table[index];
            }
            index++;
            value = prev - step + 4;
            emit = true;
        }
    }

    // Same scheme as decodeBytes, driven by byteTable.
    private static String decodeAlt(byte indexBase, byte lengthBase, int seed) {
        // With seed 0 the first byte is 103, index starts at 4 - 4 * indexBase, and the output
        // length is 8 - 2 * lengthBase. So the calls decodeAlt(0, 0, 0) produce eight bytes and
        // read byteTable from index 4 upward.
        int value = 2 * seed + 103;
        int index = 4 - 4 * indexBase;
        int last = 8 - 2 * lengthBase;
        byte[] table = byteTable;
        byte[] out = new byte[last];
        last--;
        int pos = 0;
        int prev = 0;
        int step = 0;
        boolean emit;
        if (table == null) {
            prev = last;
            step = index;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0);
                }
                prev = value;
                step = table[index];
                pos++;
            }
            // Unlike decodeBytes, each step subtracts 9 instead of adding 4.
            value = prev - step - 9;
            index++;
            emit = true;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts the throw
        // unchecked. The declared return type lets callers write throw sneakyThrow(t), which
        // satisfies flow analysis even though the method never returns.
        throw (T) thrown;
    }
}
