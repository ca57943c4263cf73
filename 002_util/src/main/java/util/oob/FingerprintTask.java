/*
 * Supplies device fingerprint bytes as a key. getKey builds a DefaultFingerprintCollector over the
 * stored source and returns what its getData yields. A checked DeviceFingerprintException is
 * turned into a FingerprintRuntimeException that carries the exception's code and two values
 * fetched reflectively, through method names that decodeString builds. Every Throwable leaving
 * getKey passes through rethrow, so checked exceptions escape without a throws clause. The static
 * counters opState and opIndex are shared by all instances and advance on each successful call;
 * they only choose which branch runs before the bytes are returned.
 */
package util.oob;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

import util.device.identity.DefaultFingerprintCollector;
import util.device.identity.FingerprintRuntimeException;
import util.app.core.supplier.ByteSupplier;

final class FingerprintTask implements ByteSupplier {
    final DeviceFingerprintSource source;
    /**
     * Set by getKey to (opIndex + 61) % 128 and then read back to derive the next opIndex within
     * the same call.
     */
    private static int opState;
    /**
     * Starts at 1; each successful getKey sets it to (opState + 53) % 128, so the first call moves
     * it from 1 to 115.
     */
    private static int opIndex;
    private static byte[] stringBytes;
    private static int stringSeed;

    static {
        initTables();
        opState = 0;
        opIndex = 1;
    }

    FingerprintTask(DeviceFingerprintSource source) {
        this.source = source;
    }

    @Override
    public byte[] getKey() {
        try {
            int unused = 2 % 2;
            byte[] data;
            try {
                // A new collector is built over the same source on every call.
                data = new DefaultFingerprintCollector(source).getData();
            } catch (DeviceFingerprintException e) {
                // Details of the failure are read reflectively and rethrown unchecked
                int code = e.getCode();
                String message;
                try {
                    Class type = DeviceFingerprintException.class;
                    byte first = (byte) 0;
                    byte second = (byte) (first + 1);
                    // Arguments (0, 1, 0) ask decodeString for a 10-byte name whose table reads
                    // start after index 3. That no-parameter method is looked up on the exception
                    // class and invoked on the caught exception, and its result becomes the
                    // message.
                    message = (String) type.getMethod(decodeString(first, second, (byte) (second - 1)), null).invoke(e, null);
                } catch (Throwable failure) {
                    // When the invoked method itself throws, reflection reports a wrapper whose
                    // cause is the real failure, so that cause is rethrown in its place; any other
                    // failure is rethrown as it is.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                Throwable nestedCause;
                try {
                    Class type = DeviceFingerprintException.class;
                    byte first = (byte) 0;
                    byte second = (byte) first;
                    // Arguments (0, 0, 1) ask for an 8-byte name whose table reads start after
                    // index 12; the result becomes the cause of the wrapped exception.
                    nestedCause = (Throwable) type.getMethod(decodeString(first, second, (byte) (second + 1)), null).invoke(e, null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // The numeric code is read directly and the other two values reflectively, and all
                // three are carried into the unchecked exception.
                throw new FingerprintRuntimeException(code, message, nestedCause);
            }
            int state = opIndex;
            int constant = -61;
            int positive = -constant;
            int positiveCopy = -constant;
            int mixed = state ^ ~positiveCopy;
            // The XOR of two numbers plus their AND shifted left is their sum, so next is opIndex
            // + 61; from the initial 1 it is 62.
            int next = (~(state & positive) & (state | positive)) + ((state & positiveCopy) << 1);
            opState = next % 128;
            // Both cases only compute a throwaway local, so either parity reaches the same code
            // below.
            switch (next % 2 != 0 ? 0 : 1) {
                case 0:
                    {
                        int shifted = 2 >> 3;
                        break;
                    }
                default:
                    {
                        int padding = 2 % 2;
                        break;
                    }
            }
            int later = opState + 53;
            opIndex = later % 128;
            byte[] result;
            // On the first call later is 62 + 53 = 115, which is odd, so case 1 returns the
            // collected bytes unchanged.
            switch (later % 2 == 0 ? 0 : 1) {
                case 1:
                    result = data;
                    break;
                default:
                    try {
                        result = data;
                        int zero = 81 / 0;
                        break;
                    } catch (Throwable failure) {
                        throw failure;
                    }
            }
            return result;
        } catch (Throwable thrown) {
            // rethrow never returns normally; the throw keyword only lets the compiler accept that
            // the method ends here.
            throw rethrow(thrown);
        }
    }

    // Builds a string from the encoded byte table
    private static String decodeString(short charSeed, byte offsetSeed, byte lengthSeed) {
        // The output holds 10 - 2 * lengthSeed bytes. The first byte is 103 - 4 * charSeed, and
        // each later byte is the previous byte minus the next table entry minus 9. The index
        // starts at 12 - 9 * offsetSeed and is incremented before each read.
        byte[] table = stringBytes;
        int value = 103 - 4 * charSeed;
        int count = 10 - 2 * lengthSeed;
        int pos = 0;
        int index = 12 - 9 * offsetSeed;
        byte[] out = new byte[count];
        count--;
        int previous = 0;
        int delta = 0;
        int emit;
        // With no table, the loop starts in its compute step, seeding previous with value and
        // delta with index. Otherwise the first byte written is value itself.
        if (table == null) {
            previous = value;
            delta = index;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                out[pos] = (byte) value;
                if (pos == count) {
                    // The String(byte[], int) constructor makes each char from a byte as its low
                    // eight bits and the given high byte, here 0.
                    return new String(out, 0);
                }
                index++;
                pos++;
                previous = value;
                delta = table[index];
                emit = 0;
                continue;
            }
            value = previous + -delta - 9;
            emit = 1;
        }
    }

    /**
     * Run from the static initializer before the counters are set; each class keeps its own table
     * and stringSeed.
     */
    private static void initTables() {
        stringBytes = new byte[]{};
        stringSeed = 176;
    }

    /**
     * The unchecked cast to a type variable erases to Throwable, so the compiler lets any
     * Throwable, checked or not, be thrown without being declared. The RuntimeException return
     * type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
