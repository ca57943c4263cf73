/*
 * Holds the minimum OTP length for soft GPF DS settings on top of BaseSettings, with a default of
 * 7 and a setter. The getter picks a branch from the static counters; the other branch builds a
 * method name with decodeString from the static key table and calls it by reflection, rethrowing
 * failures unchecked through sneakyThrow. The static block fills the key table before the counters
 * are set.
 */
package util.dsdevice;

import com.welrotec.idp.mobile.otp.gpfds.soft.SoftGpfDsSettings;

import util.cap.device.BaseSettings;

public class SoftSettings  extends BaseSettings implements SoftGpfDsSettings {

    /**
     * Used until setMinimumOtpLength is called; the setter stores any int, including zero or
     * negative values, without checking it.
     */
    protected int minimumOtpLength = 7;

    public int getMinimumOtpLength() {
        try {
            int next = counterSeed + 41;
            lastResult = next % 128;
            int result;
            // counterSeed is only ever set to 1, so next is 42, which is even, and case 0 returns
            // the field directly.
            switch (next % 2 != 0 ? 1 : 0) {
            case 0:
                result = minimumOtpLength;
                break;
            default:
                result = minimumOtpLength;
                try {
                    byte zero = 0;
                    ((Integer) Object.class.getMethod(decodeString(zero, zero, zero), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable e) {
                    // Method.invoke wraps an exception thrown by the target in
                    // InvocationTargetException, so the cause is rethrown to surface the original
                    // error.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                break;
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }


    // Branch-selection counters.
    private static int lastResult;
    private static int counterSeed;
    private static byte[] keyBytes;
    private static int keyOffset;
    static {
        initKeys();
        lastResult = 0;
        counterSeed = 1;
    }
    
    @Override
    public void setMinimumOtpLength(int length) {
		// Only lastResult changes around the store; counterSeed keeps its value.
		lastResult = (counterSeed + 57) % 128;
        minimumOtpLength = length;
		lastResult = (counterSeed + 13) % 128;
    }

    // Builds a string from the running deltas stored in keyBytes.
    private static String decodeString(short index, byte base, short lengthSteps) {
        byte[] table = keyBytes;
        // The first character is 2 * base + 104, and the output holds 8 - 4 * lengthSteps bytes,
        // so zero arguments give eight characters.
        int value = 2 * base + 104;
        int lastPosition = 8 - 4 * lengthSteps;
        int tableIndex = 3 - 3 * index;
        byte[] out = new byte[lastPosition];
        lastPosition--;
        int position = 0;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = lastPosition;
            delta = value;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                out[position] = (byte) value;
                tableIndex++;
                if (position == lastPosition) {
                    // The String(byte[], int) constructor uses 0 as the high byte, so each byte
                    // becomes the char with the same low eight bits.
                    return new String(out, 0);
                }
                previous = value;
                delta = table[tableIndex];
                position++;
                emit = false;
                continue;
            }
            // Each later character is the previous one plus the next table delta plus 3, so the
            // table stores differences rather than characters.
            value = previous + delta + 3;
            emit = true;
        }
    }

    private static void initKeys() {
        keyBytes = new byte[] { 18, 71, -100, 59, -10, 15, -14, -40, 41, -14, -2 };
        keyOffset = 114;
	}

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
