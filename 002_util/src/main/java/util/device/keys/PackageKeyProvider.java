/*
 * Supplies a key for the ChainValidator contract from the bytes of a string read from the
 * application context. getKey calls readPackageBytes, which takes a context from ConfigManager,
 * resolves a class and a no-argument method by reflection using names from decodeStringB, invokes
 * that method on the context, and encodes the result with getBytes. The static counters stateA and
 * stateB are rewritten on each call, and their parity picks between branches.
 */
package util.device.keys;

import android.content.Context;

import util.device.sdk.app.ConfigManager;
import util.app.security.material.ChainValidator;

public final class PackageKeyProvider implements ChainValidator {
    /**
     * Created lazily by getInstance.
     */
    private static PackageKeyProvider instance;
    private static int stateA;
    private static int stateB;
    private static byte[] byteTable;
    private static int byteTableKey;

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized PackageKeyProvider getInstance() {
        if (instance == null) {
            instance = new PackageKeyProvider();
        }
        return instance;
    }

    /**
     * getBytes allocates a fresh array, so each call returns a new array the caller may modify.
     */
    @Override
    public byte[] getKey() {
        int unused = 2 % 2;
        int state = stateA;
        // (s & 9) + (s | 9) equals s + 9; its parity picks which of two calls to readPackageBytes
        // runs.
        int next = (state & 9) + (state | 9);
        stateB = next % 128;
        byte[] bytes;
        switch (next % 2 == 0 ? 73 : 10) {
            case 10:
                bytes = readPackageBytes();
                break;
            default:
                bytes = readPackageBytes();
                try {
                    int unused2 = 33 / 0;
                    break;
                } catch (Throwable thrown) {
                    throw thrown;
                }
        }
        int current = stateB;
        int step = -59;
        // (s ^ 59) + ((s & 59) << 1) is s + 59, by the identity a + b = (a ^ b) + 2(a & b).
        int after = (current ^ -step) + ((current & -step) << 1);
        stateA = after % 128;
        if (after % 2 != 0) {}
        return bytes;
    }

    // Reads a string from the context through reflection and returns its bytes.
    private byte[] readPackageBytes() {
        try {
            int unused = 2 % 2;
            int next = stateB + 87;
            stateA = next % 128;
            if (next % 2 != 0) {}
            // ConfigManager must already hold a context, since the reflected call is invoked on
            // it.
            Context context = ConfigManager.getInstance().getContext();
            String packageName;
            try {
                // All three decode seeds for the class name come from byteTable[38]; those for the
                // method name come from byteTable[5] - 1.
                byte classSeed = (byte) byteTable[38];
                byte classSeedCopy = (byte) classSeed;
                Class contextClass = Class.forName(decodeStringB(classSeed, classSeedCopy, (byte) classSeedCopy));
                byte methodSeed = (byte) (byteTable[5] - 1);
                byte methodSeedCopy = (byte) methodSeed;
                packageName = (String) contextClass.getMethod(decodeStringB(methodSeed, methodSeedCopy, (byte) methodSeedCopy), null).invoke(context, null);
            } catch (Throwable invokeError) {
                // A wrapped failure is thrown as its cause; a failure with no cause is rethrown as
                // is.
                Throwable cause = invokeError.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw invokeError;
            }
            // Encoded with the platform default charset, so the key is the byte form of the
            // string.
            byte[] bytes = packageName.getBytes();
            int current = stateB;
            int step = -33;
            int after = (current ^ -step) + ((current & -step) << 1);
            stateA = after % 128;
            switch (after % 2 != 0 ? 24 : 28) {
                case 24:
                    try {
                        ((PackageKeyProvider) null).superHashCode();
                        return bytes;
                    } catch (Throwable thrown) {
                        throw thrown;
                    }
                default:
                    return bytes;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes an obfuscated string from byteTable.
    private static String decodeStringB(int lengthSeed, short offsetSeed, short valueSeed) {
        // Length is 23 - 9 * lengthSeed, so seed 1 gives 14 bytes; reading starts at 22 *
        // offsetSeed + 4, and the first byte is 6 * valueSeed + 97.
        int length = 23 - 9 * lengthSeed;
        int value = 6 * valueSeed;
        value += 97;
        int index = 22 * offsetSeed;
        index += 4;
        int pos = 0;
        byte[] table = byteTable;
        byte[] out = new byte[length];
        length--;
        int prev = 0;
        int delta = 0;
        int emit;
        if (table == null) {
            prev = index;
            delta = length;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                out[pos] = (byte) value;
                // pos++ compares the old position, so the loop stops right after writing the last
                // index and fills the whole array.
                if (pos++ == length) {
                    return new String(out, 0);
                }
                prev = value;
                delta = table[index];
                emit = 0;
                continue;
            }
            index++;
            // Each later byte is the previous value minus the table byte minus 8.
            value = prev + -delta - 8;
            emit = 1;
        }
    }

    private static void initByteTable() {
        // Assigned once from the static initializer before any decodeStringB call.
        byteTable = new byte[]{};
        byteTableKey = 106;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so any throwable is thrown unchanged, letting
        // readPackageBytes skip a throws clause.
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    static {
        // Fills the decode table before any decode can run; the counters start at 0 and 1.
        initByteTable();
        stateA = 0;
        stateB = 1;
    }
}
