/*
 * Supplies device fingerprint bytes as a key. getKey builds a BaseToken from the stored source,
 * flag and value and returns what its getData yields. A checked DeviceFingerprintException becomes
 * a FingerprintRuntimeException carrying its code and two values read reflectively, through method
 * names from decodeString. Every Throwable leaving getKey goes through rethrow, so checked
 * exceptions escape undeclared. The static counters opState and opIndex are shared by all
 * instances, and their parity picks which branch runs before the bytes are returned.
 */
package util.oob;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

import util.device.identity.BaseToken;
import util.device.identity.FingerprintRuntimeException;
import util.app.core.supplier.ByteSupplier;

final class FingerprintTaskWithOptions implements ByteSupplier {
    final DeviceFingerprintSource source;
    /**
     * Passed unchanged, together with value, to the BaseToken constructor on every call.
     */
    final boolean flag;
    final int value;
    private static int opState;
    private static int opIndex;
    private static byte[] stringBytes;
    private static int stringSeed;

    static {
        initTables();
        opState = 0;
        opIndex = 1;
    }

    FingerprintTaskWithOptions(DeviceFingerprintSource source, boolean flag, int value) {
        this.source = source;
        this.flag = flag;
        this.value = value;
    }

    @Override
    public byte[] getKey() {
        try {
            int unused = 2 % 2;
            byte[] data;
            try {
                // A new token is built from the same three fields on each call.
                data = new BaseToken(source, flag, value).getData();
            } catch (DeviceFingerprintException e) {
                // Details of the failure are read reflectively and rethrown unchecked
                int code = e.getCode();
                String message;
                try {
                    Class type = DeviceFingerprintException.class;
                    byte first = (byte) 0;
                    byte second = (byte) (first + 1);
                    // Arguments (0, 1, 0) give a 10-byte name whose table reads start at index 13
                    // - 9 = 4 and whose first byte is 103; its no-argument result becomes the
                    // message.
                    message = (String) type.getMethod(decodeString(first, second, (byte) (second - 1)), null).invoke(e, null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                Throwable nestedCause;
                try {
                    Class type = DeviceFingerprintException.class;
                    // stringSeed is 129, and 129 & 7 is 1, so this call passes (1, 0, 0): an
                    // 8-byte name read from index 13 with first byte 103. Its result becomes the
                    // nested cause.
                    byte first = (byte) (stringSeed & 7);
                    byte second = (byte) (first - 1);
                    nestedCause = (Throwable) type.getMethod(decodeString(first, second, (byte) second), null).invoke(e, null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                throw new FingerprintRuntimeException(code, message, nestedCause);
            }
            int state = opIndex;
            int constant = -119;
            int positive = -constant;
            int positiveCopy = -constant;
            int mixed = state ^ ~positiveCopy;
            // The XOR plus the shifted AND adds 119, so from opIndex 1 opState becomes 120; it is
            // overwritten below before anything reads it.
            int next = (state & ~positive | positive & ~state) + ((state & positiveCopy) << 1);
            opState = next % 128;
            if (next % 2 != 0) {}
            int padding = 2 % 2;
            // Nothing in this class writes opIndex after the static initializer, so current stays
            // 1.
            int current = opIndex;
            int thirteen = -(-13);
            // ~13 & -1 is just ~13, which is -14, so -complement is 14.
            int complement = ~(thirteen & ~0) & (thirteen | 0xffffffff);
            // Twice the OR minus the XOR of two numbers is their sum, so partial is current + 14.
            int partial = ((current | -complement) << 1) - (current ^ -complement);
            // ~partial + 2 * partial equals partial - 1, so step is current + 13, which is 14 when
            // current is 1.
            int step = (partial ^ -1) + ((partial & -1) << 1);
            opState = step % 128;
            byte[] result;
            // A step of 14 is even, so the switch selects the default case, which returns data.
            switch (step % 2 != 0 ? 0 : 1) {
                case 0:
                    try {
                        result = data;
                        ((FingerprintTaskWithOptions) null).superHashCode();
                        break;
                    } catch (Throwable failure) {
                        throw failure;
                    }
                default:
                    result = data;
                    break;
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds a string from the encoded byte table
    private static String decodeString(int lengthSeed, short offsetSeed, short charSeed) {
        // The output holds 10 - 2 * lengthSeed bytes, and the first byte is 2 * charSeed + 103.
        // Table reads begin at 13 - 9 * offsetSeed, and each entry is read before the index moves
        // on. Each later byte is the previous byte plus that entry minus 9.
        byte[] table = stringBytes;
        int index = 13 - 9 * offsetSeed;
        int pos = 0;
        int current = 2 * charSeed;
        current += 103;
        int count = 10 - 2 * lengthSeed;
        byte[] out = new byte[count];
        count--;
        int previous = 0;
        int delta = 0;
        int emit;
        if (table == null) {
            previous = index;
            delta = current;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                out[pos] = (byte) current;
                // The post-increment compares the old position, so the method returns right after
                // slot count, the last one, is written.
                if (pos++ == count) {
                    return new String(out, 0);
                }
                previous = current;
                delta = table[index];
                emit = 0;
                continue;
            }
            index++;
            current = previous + delta - 9;
            emit = 1;
        }
    }

    private static void initTables() {
        stringBytes = new byte[]{};
        stringSeed = 129;
    }

    /**
     * The unchecked generic cast lets any Throwable be thrown without a throws clause, and the
     * return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The class extends Object directly, so this is Object's identity-based hashCode.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
