/*
 * Turns an integer status code into either an exception or a boolean. verify throws
 * WrappedCounterException for code -106, and every other code goes to StringDecoder.validate. The
 * exception message comes from errorMessage, which gets it by decoding a literal through
 * decodeLiteral with CharCipher and the static key. All three methods rewrite the shared static
 * counters state and index as they run, each time storing a sum modulo 128, and nothing
 * synchronizes those updates.
 */
package util.counter;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.cap.WrappedCounterException;

import util.device.probe.StringDecoder;
import util.a.y.dq.CharCipher;
import util.idp.core.CodedException;

public class SecureCall {
    /**
     * Passed to CharCipher.transform and also multiplied into the per-position XOR mask in
     * decodeLiteral, so changing it changes every decoded literal.
     */
    private static long key = 3777289131403423550L;
    /**
     * Shared counters rewritten by every method; each new value is some sum % 128, and because
     * Java's % keeps the sign, both stay within -127..127.
     */
    private static int state = 0;
    private static int index = 1;

    /**
     * Returns the decoded text for -106 and null for any other code; verify calls it only with
     * -106.
     */
    private static String errorMessage(int errorCode) {
        int filler = 2 % 2;
        // ~-(-15) is ~15, which is -16, so next is index + 15; starting from index 1 this gives
        // 16, and state becomes 16.
        int next = index - ~-(-15) - 1;
        state = next % 128;
        if (next % 2 != 0) {}
        String message = null;
        switch (errorCode) {
            case -106:
                {
                    // intern returns the pooled instance of the decoded text, so repeated calls
                    // yield the same String object.
                    message = decodeLiteral("").intern();
                    int current = state;
                    int flipped = current ^ ~29;
                    int low = current & 0x1d;
                    int negated = -(current ^ 0x1d | current & 0x1d);
                    // low + (current | 29) equals current + 29, so with state 16 the sum is 45 and
                    // index becomes 45; both branches below only assign padding.
                    int sum = (low & -negated) + (low | -negated);
                    index = sum % 128;
                    switch (sum % 2 == 0 ? 99 : 38) {
                        case 38:
                            {
                                int pad = 2 % 2;
                                break;
                            }
                        default:
                            {
                                int pad = 4 / 4;
                                break;
                            }
                    }
                    break;
                }
            default:
                break;
        }
        String result = message;
        int current = state;
        // 0x69 & ~-1 is 0 and ~0 & ~105 is -106, so mask is -106; added then equals current + 106,
        // and total, which adds -1, is current + 105.
        int mask = 0x69 & ~-1 | ~0 & ~105;
        int added = (current ^ -mask) + ((current & -mask) << 1);
        int total = (added & -1) + (added | -1);
        index = total % 128;
        if (total % 2 == 0) {}
        return result;
    }

    /**
     * Throws WrappedCounterException for code -106, otherwise returns the result of StringDecoder.validate.
     */
    @SuppressWarnings({"UnusedReturnValue"})
    public static boolean verify(int code)
            throws DeviceFingerprintException, PasswordManagerException, IdpStorageException,
            WrappedCounterException, CodedException {
        int filler = 2 % 2;
        int current = state;
        int xored = current ^ 0x27;
        int inverted = current ^ ~39;
        int doubled = -((current & 0x27) << 1);
        // The same add-through-bitwise pattern makes sum equal to state + 39 before it is stored
        // in index.
        int sum = (xored & -doubled) + (xored | -doubled);
        index = sum % 128;
        if (sum % 2 == 0) {}
        switch (code) {
            case -106:
                throw new WrappedCounterException(errorMessage(code));
            default:
                {
                    boolean valid = StringDecoder.validate(code);
                    int after = state;
                    int flipped = after ^ ~51;
                    int low = after & 0x33;
                    int negated = -(after | 0x33);
                    // total works out to state + 51, and its remainder mod 128 is stored in index.
                    int total = (low & -negated) + (low | -negated);
                    index = total % 128;
                    switch (total % 2 == 0 ? 25 : 15) {
                        case 15:
                            return valid;
                        default:
                            try {
                                int crash = 25 / 0;
                                return valid;
                            } catch (Throwable error) {
                                throw error;
                            }
                    }
                }
        }
    }

    // Decodes an obfuscated literal with CharCipher, then unmasks it using the first four chars and the key
    private static String decodeLiteral(String encoded) {
        Object value = encoded;
        int filler = 2 % 2;
        int next = state + 87;
        index = next % 128;
        if (next % 2 == 0) {}
        // A null argument skips the char-array conversion and reaches CharCipher.transform as
        // null.
        switch (value != null ? 1 : 0) {
            case 0:
                break;
            default:
                {
                    value = ((String) value).toCharArray();
                    // The parity of step only picks between two padding statements; both leave the
                    // switch.
                    int step = index + 123;
                    state = step % 128;
                    if (step % 2 != 0) {
                        int pad = 3 / 5;
                        break;
                    }
                    int padding = 2 % 2;
                    break;
                }
        }
        char[] chars = (char[]) value;
        char[] decoded = CharCipher.transform(key, chars);
        // Decoding starts at index 4 because the first four transformed chars serve as a repeating
        // mask and are dropped from the returned string.
        int position = 4;
        int step = state + 23;
        index = step % 128;
        if (step % 2 == 0) {}
        int padding = 2 % 2;
        while (true) {
            switch (position < decoded.length ? 18 : 93) {
                case 93:
                    return new String(decoded, 4, decoded.length - 4);
                default:
                    {
                        // Each char from position 4 on is XORed with mask char position % 4 and
                        // with (position - 4) * key, and the char cast keeps only the low 16 bits
                        // of that long result; for position 5 this is decoded[1] and 1 * key.
                        decoded[position] = (char) (decoded[position] ^ decoded[position % 4] ^ (position - 4) * key);
                        position++;
                        // This parity check only picks which padding line runs before the loop
                        // continues.
                        int round = index + 111;
                        state = round % 128;
                        switch (round % 2 != 0 ? 0 : 1) {
                            case 1:
                                {
                                    int pad = 2 % 2;
                                    continue;
                                }
                            default:
                                {
                                    int pad = 3 - 5;
                                    continue;
                                }
                        }
                    }
            }
        }
    }
}
