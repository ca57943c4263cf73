/*
 * Runs a native transform over a mix of string, byte-array and numeric inputs and returns a copy
 * of the bytes it writes. transform turns strings into bytes, swaps empty arrays in for missing
 * optional inputs, and calls SoftOathCrypto.INSTANCE.transformFull with a work buffer and a
 * one-slot length array. It then copies the reported number of bytes out and scrambles the work
 * buffer whether it succeeds or throws. Encoding names and exception messages come from decode and
 * decodeName, which build strings from the static tables. Every path steps the static counters
 * positionA and positionB, which are shared across all calls.
 */
package util.cipher;

import com.welrotec.idp.mobile.core.IdpException;

import java.io.UnsupportedEncodingException;

import util.auth.modes.NativeAuthInput;
import util.crypto.cipher.NativeDataReader;
import util.crypto.cipher.NativeFingerprintHandle;
import util.device.probe.CodecUtil;
import util.device.probe.StringDecoder;
import util.error.WrappedException;
import util.oath.settings.SoftOathCrypto;

public final class ByteTransformer {
    private static char[] charTable;
    // Counters stepped along the code paths; some branches depend on their parity.
    private static int positionA;
    private static int positionB;
    private static byte[] byteTable;
    private static int nameSeed;

    static {
        initNameTable();
        positionA = 0;
        positionB = 1;
        charTable = new char[]{};
    }

    /**
     * Runs the native transform over the given inputs and returns a copy of
     * its output. The work buffer is wiped before returning or throwing.
     */
    public static byte[] transform(NativeDataReader reader,
                                   NativeFingerprintHandle fingerprint,
                                   NativeAuthInput authInput,
                                   int seqNo, int complexLevel,
                                   boolean useFingerprint,
                                   String duressHash, int duressHashLength,
                                   String passcode, int passcodeLength,
                                   byte[] shuffleKey, int shuffleKeyLength,
                                   String authSecret, byte[] salt,
                                   int nIterations, int hashType) throws WrappedException, IdpException {
        // With the starting positionB of 1 this gives positionA = 12, and useFingerprint then sets
        // positionB to (12 + 113) % 128 = 125.
        positionA = (positionB + 11) % 128;
        // Sized by complexLevel, which also seeds the length slot the native side may lower.
        byte[] resultBuffer = new byte[complexLevel];
        byte[] output;
        try {
            try {
                int fingerprintFlag;
                if (useFingerprint) {
                    positionB = (positionA + 113) % 128;
                    fingerprintFlag = 1;
                } else {
                    fingerprintFlag = 0;
                    positionB = (positionA + 5) % 128;
                }

                // The native side writes the real output length back here.
                int[] outputLength = new int[]{complexLevel};
                byte[] duressHashBytes = duressHash.getBytes(decode(false, "", new int[]{}).intern());

                byte[] passcodeBytes;
                int passcodeBytesLength;
                // A null passcode becomes an empty array with length 0, so the native call always
                // gets a non-null array.
                if (passcode != null) {
                    passcodeBytes = passcode.getBytes(decode(false, "", new int[]{}).intern());
                    passcodeBytesLength = passcodeBytes.length;
                    positionA = (positionB + 107) % 128;
                } else {
                    positionB = (positionA + 73) % 128;
                    passcodeBytes = new byte[0];
                    passcodeBytesLength = 0;
                    positionB = (positionA + 123) % 128;
                }

                byte[] authSecretBytes;
                int authSecretLength;
                // A null secret is sent as an empty array with length 0.
                if (authSecret == null) {
                    positionA = (positionB + 103) % 128;
                    authSecretBytes = new byte[0];
                    authSecretLength = 0;
                } else {
                    authSecretBytes = authSecret.getBytes(decode(false, "", new int[]{}).intern());
                    authSecretLength = authSecretBytes.length;
                    positionA = (positionB + 109) % 128;
                }

                int shuffleKeyCount;
                // Only here is the key array left as given, so a null key reaches the native call
                // as null.
                if (shuffleKey == null) {
                    int counter = positionB + 67;
                    positionA = counter % 128;
                    // The count passed for a missing key follows the counter's parity.
                    shuffleKeyCount = counter % 2 != 0 ? 1 : 0;
                    positionA = (positionB + 119) % 128;
                } else {
                    shuffleKeyCount = shuffleKey.length;
                    positionB = (positionA + 29) % 128;
                }

                int saltLength;
                // The null salt is replaced in the parameter itself, so the non-null array goes to
                // the native call.
                if (salt == null) {
                    positionB = (positionA + 13) % 128;
                    salt = new byte[0];
                    saltLength = 0;
                } else {
                    saltLength = salt.length;
                    positionB = (positionA + 125) % 128;
                }

                // Two length fields go with the passcode and the shuffle key: the byte counts
                // worked out above and the caller's own passcodeLength and shuffleKeyLength. Both
                // are passed through unchanged, and the duress hash likewise gets its byte length
                // plus duressHashLength. The status the call returns is checked by
                // StringDecoder.validate before any output is read.
                StringDecoder.validate(SoftOathCrypto.INSTANCE.transformFull(
                        reader.getHandle(),
                        fingerprint.getPointer(),
                        authInput.getHandle(),
                        seqNo,
                        complexLevel,
                        fingerprintFlag,
                        duressHashBytes,
                        duressHashBytes.length,
                        passcodeBytes,
                        passcodeBytesLength,
                        duressHashLength,
                        passcodeLength,
                        shuffleKey,
                        shuffleKeyCount,
                        shuffleKeyLength,
                        authSecretBytes,
                        authSecretLength,
                        salt,
                        saltLength,
                        nIterations,
                        hashType,
                        resultBuffer,
                        outputLength));
                // The output length comes from the value the native side wrote into
                // outputLength[0], not from complexLevel.
                output = new byte[outputLength[0]];
                int index = 0;
                // This is the last counter change before the copy loop, so it sets the parity the
                // loop sees first.
                positionB = (positionA + 97) % 128;

                while (index < output.length) {
                    int counter = positionB + 45;
                    positionA = counter % 128;
                    output[index] = resultBuffer[index];
                    // The step size follows the counter's parity.
                    index += counter % 2 != 0 ? 107 : 1;
                }
            } catch (UnsupportedEncodingException e) {
                // Reached if the decoded charset name is not supported by getBytes.
                throw new IllegalArgumentException(decode(false, "", new int[]{}).intern(), e);
            } catch (IdpException e) {
                String message;
                try {
                    byte seed = (byte) 0;
                    // Calls a zero-argument method on the caught exception, named by decodeName
                    // with all seeds zero, and treats its result as a String message.
                    message = (String) IdpException.class.getMethod(decodeName(seed, seed, seed), (Class[]) null)
                            .invoke(e, (Object[]) null);
                } catch (Throwable t) {
                    // Reflection wraps failures of the called method in InvocationTargetException,
                    // so its cause is thrown in place of the wrapper when there is one.
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                // This and the exceptions thrown in the handlers above are all caught by the outer
                // block, so the buffer is still scrambled.
                throw new IllegalStateException(message);
            }
        } catch (Throwable failure) {
            // Scrambles the work buffer before any failure leaves the method.
            CodecUtil.scrambleBytes(resultBuffer);
            // sneakyThrow never returns; the throw only tells the compiler the statement ends
            // here.
            throw sneakyThrow(failure);
        }
        // Scrambles the buffer on success as well. output is a separate array, so scrambling does
        // not change it.
        CodecUtil.scrambleBytes(resultBuffer);
        positionA = (positionB + 67) % 128;
        return output;
    }

    /**
     * Decodes a string from the character table using the given flag bytes and
     * offset, length, shift and rotation parameters.
     */
    private static String decode(boolean reverse, String flags, int[] params) {
        try {
            Object source = flags;
            if (source != null) {
                positionA = (positionB + 57) % 128;
                // Turns the flag string into one flag byte per output character.
                source = ((String) source).getBytes("");
            }
            byte[] flagBytes = (byte[]) source;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = charTable;
            char[] chars = new char[length];
            // Takes length characters from offset in the char table.
            System.arraycopy(table, offset, chars, 0, length);
            if (flagBytes != null) {
                char[] decoded = new char[length];
                char previous = '\0';
                int i = 0;
                while (i < length) {
                    if (flagBytes[i] == 1) {
                        // Each character becomes twice its table value minus the previous decoded
                        // character, plus one when its flag is 1. For example, a value of 5 with
                        // previous 3 and flag 1 gives 10 + 1 - 3 = 8.
                        decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = decoded[i];
                    i++;
                    positionB = (positionA + 61) % 128;
                }
                chars = decoded;
            }
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                // Moves the first rotation characters to the end. With length 5 and rotation 2,
                // "abcde" becomes "cdeab".
                System.arraycopy(copy, 0, chars, length - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, length - rotation);
                positionB = (positionA + 115) % 128;
            }
            if (reverse) {
                int counter = positionB + 21;
                positionA = counter % 128;
                char[] reversed = new char[length];
                // The start index follows the counter's parity.
                int i = counter % 2 != 0 ? 1 : 0;
                while (i < length) {
                    reversed[i] = chars[length - i - 1];
                    i++;
                }
                chars = reversed;
            }
            if (shift > 0) {
                positionA = (positionB + 91) % 128;
                for (int i = 0; i < length; i++) {
                    // Subtracts the same shift value from every character.
                    chars[i] -= params[2];
                }
            }
            return new String(chars);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds a method name from the byte table.
     */
    private static String decodeName(short lengthSeed, short valueSeed, int indexSeed) {
        // With all seeds zero this yields 10 bytes, reading the table from index 4.
        int length = 2 * lengthSeed;
        length += 10;
        int index = 4 - 4 * indexSeed;
        int value = 3 * valueSeed;
        value += 103;
        int count = 0;
        byte[] table = byteTable;
        byte[] out = new byte[length];
        int previous = 0;
        int delta = 0;
        int emit;
        // Without a table, the first step after the seed value uses index + length - 7 in place of
        // a table entry.
        if (table == null) {
            previous = index;
            delta = length;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                // The first byte is the seed value. Each later byte is the previous byte plus the
                // table entry at the current index minus 7, with the index moving up by one each
                // time.
                out[count++] = (byte) value;
                if (count == length) {
                    // This String constructor uses each byte as a character's low eight bits, with
                    // a zero high byte.
                    return new String(out, 0);
                }
                previous = value;
                delta = table[index];
                emit = 0;
                continue;
            }
            index++;
            value = previous + delta - 7;
            emit = 1;
        }
    }

    private static void initNameTable() {
        byteTable = new byte[]{};
        nameSeed = 29;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked throwable passes through without being
        // declared or wrapped.
        throw (T) thrown;
    }
}
