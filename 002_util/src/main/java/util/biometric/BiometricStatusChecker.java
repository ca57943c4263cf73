/*
 * Reports whether biometric authentication can be used, as an int status from the BiometricManager
 * constants. On Android Q and later it gets a BiometricManager by reflectively calling a Context
 * method with a name built by buildName, and returns its canAuthenticate result. On P it gets a
 * FingerprintManager the same way and maps its hardware and enrollment checks onto the same
 * constants. The static seed and cursor counters are stepped mod 128 at most steps, their parity
 * chooses branches, and every call reads and writes them as shared state.
 */
package util.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;

import java.io.UnsupportedEncodingException;

public class BiometricStatusChecker {

    // state counters that pick between equivalent code paths
    private static int seed = 1;
    private static int cursor = 0;
    /**
     * Source bytes for buildLookupName, set by initTables during class initialization.
     */
    private static byte[] byteTable;
    /**
     * Source characters for buildName, which copies a slice of it chosen by offset and length.
     */
    private static char[] charTable;
    private static int keyOffset;

    static {
        // Runs once at class load, so byteTable exists before invokeContextMethod reads it.
        initTables();
        charTable = new char[]{};
    }

    public int getBiometricStatus() {
        int step = seed + 69;
        cursor = step % 128;
        // Kept when the API level is below P or when the manager lookup yields null; with the
        // starting seed of 1, step above is 70 and cursor becomes 70.
        int statusNo = BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE; // default when no manager answers

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            step = cursor + 107;
            seed = step % 128;
            Context context = ApplicationContextHolder.getContext();
            String serviceName;
            // Parity of step picks the reverse flag; with cursor 70, step is 177, odd, so reverse
            // is true.
            if (step % 2 == 0) {
                serviceName = buildName("", false, new int[]{}).intern();
            } else {
                serviceName = buildName("", true, new int[]{}).intern();
            }
            // The cast expects the reflective call to return a BiometricManager or null; any other
            // type raises ClassCastException.
            BiometricManager biometricManager = (BiometricManager) invokeContextMethod(context, serviceName);
            if (biometricManager != null) {
                statusNo = biometricManager.canAuthenticate();
                step = cursor + 113;
                seed = step % 128;
            } else {
                step = seed + 101;
                cursor = step % 128;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            step = cursor + 13;
            seed = step % 128;
            Context context = ApplicationContextHolder.getContext();
            String serviceName = buildName("", false, new int[]{}).intern();
            FingerprintManager fingerprintManager = (FingerprintManager) invokeContextMethod(context, serviceName);
            if (fingerprintManager != null) {
                step = seed + 49;
                cursor = step % 128;
                if (!fingerprintManager.isHardwareDetected()) {
                    step = seed + 107;
                    cursor = step % 128;
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    step = seed + 7;
                    cursor = step % 128;
                    statusNo = BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
                    step = seed + 75;
                    cursor = step % 128;
                } else {
                    statusNo = BiometricManager.BIOMETRIC_SUCCESS;
                    step = cursor + 11;
                    seed = step % 128;
                }
            }
        }

        step = seed + 113;
        cursor = step % 128;
        // step is odd exactly when seed is even, and then the method throws instead of returning;
        // seed 49 gives step 162, even, so statusNo is returned.
        if (step % 2 != 0) {
            // deliberate fault on this counter state
            throw new ArithmeticException("/ by zero");
        }
        return statusNo;
    }

    // Reflectively calls a looked-up method of the context with a single String argument
    private static Object invokeContextMethod(Context context, String argument) {
        // The class name and the method name both come from buildLookupName, the class key being
        // taken from byteTable.
        try {
            byte classKey = (byte) (byteTable[5] - 1);
            Class<?> contextClass = Class.forName(buildLookupName(classKey, classKey, classKey));
            return contextClass.getMethod(buildLookupName((byte) 0, (byte) 0, (byte) 0), String.class)
                    .invoke(context, argument);
        } catch (Throwable e) {
            // Invoke wraps what the called method throws, so the cause is rethrown to surface that
            // original exception.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
    }

    // Decodes a string from the character table
    private static String buildName(String data, boolean reverse, int[] params) {
        byte[] byteData = null;
        int step = seed + 19;
        cursor = step % 128;
        if (data != null) {
            step = seed + 57;
            cursor = step % 128;
            try {
                byteData = data.getBytes("");
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
            if (step % 2 != 0) {
                // deliberate fault on this counter state
                throw new ArithmeticException("/ by zero");
            }
        }

        byte[] byteData2 = byteData;
        boolean reverseFlag = reverse;
        // params needs four entries, and a fifth when the params[4] branch below runs.
        int offset = params[0];
        int length = params[1];
        int rand = params[2];
        int shift = params[3];

        char[] chars = new char[length];
        System.arraycopy(charTable, offset, chars, 0, length);

        if (byteData2 != null) {
            char[] newChars = new char[length];
            int lastInt = 0;

            int j = 0;
            step = cursor + 63;
            seed = step % 128;
            // Each output char is the input char doubled, plus one when its byte is 1, minus the
            // previous output char; chars {3,5} with bytes {1,0} give 7, then 10-7=3.
            while (j < length) {
                step = seed + 59;
                cursor = step % 128;
                if (byteData2[j] == 1)
                    newChars[j] = (char) ((chars[j] << 1) + 1 - lastInt);
                else
                    newChars[j] = (char) ((chars[j] << 1) - lastInt);
                lastInt = newChars[j];
                j++;
            }

            chars = newChars;
        }

        // Rotates left by shift: length 5, shift 2 turns abcde into cdeab.
        if (shift > 0) {
            char[] otherChar = new char[length];
            System.arraycopy(chars, 0, otherChar, 0, length);
            System.arraycopy(otherChar, 0, chars, length - shift, shift);
            System.arraycopy(otherChar, shift, chars, 0, length - shift);
        }

        if (reverseFlag) {
            char[] trans = new char[length];
            for (int j = 0; j < length; j++) {
                trans[j] = chars[(length - j) - 1];
            }
            chars = trans;

        }

        // Subtracts rand from each char from index 0 or 1, or params[4] every 17th char, as
        // counter parity selects.
        if (rand > 0) {
            step = seed + 103;
            cursor = step % 128;
            int j = (step % 2 != 0) ? 1 : 0;
            while (j < length) {
                step = cursor + 67;
                seed = step % 128;
                if (step % 2 != 0) {
                    chars[j] -= rand;
                    j++;
                } else {
                    chars[j] -= params[4];
                    j += 17;
                }
            }
        }

        return new String(chars);
    }

    // Decodes a lookup name from the byte table
    private static String buildLookupName(byte lengthKey, short indexKey, int valueKey) {
        byte[] table = byteTable;
        // Keys scale the start index, output length and first byte; all keys 0 give index 26 and
        // length 16.
        int index = 26 - 22 * indexKey;
        int length = 7 * lengthKey + 16;
        int position = -1;
        int value = 103 - 6 * valueKey;
        byte[] out = new byte[length];
        int lastPosition = length - 1;
        int previous = 0;
        int delta = 0;
        boolean emit;
        // Without a table the first pass skips output and uses index itself as the delta.
        if (table == null) {
            previous = value;
            delta = index;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                position++;
                out[position] = (byte) value;
                if (position == lastPosition) {
                    // Each byte becomes one char whose high byte is 0.
                    return new String(out, 0);
                }
                previous = value;
                // Each next byte is the previous byte minus this table entry minus 8.
                delta = table[index];
                emit = false;
                continue;
            }
            index++;
            value = previous - delta - 8;
            emit = true;
        }
    }

    private static void initTables() {
        byteTable = new byte[]{};
        keyOffset = 112;
    }

    /**
     * The cast to T is erased, so any Throwable, checked ones included, escapes without a throws
     * clause; the return type lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
