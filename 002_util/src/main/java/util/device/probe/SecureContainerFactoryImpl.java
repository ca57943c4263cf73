/*
 * Wraps plain strings and byte arrays into SecureStringImpl and SecureBytes containers behind the
 * SecureContainerFactory interface. The one-argument fromString gets a charset name from
 * decodeString and hands off to the two-argument form, while the other three methods build their
 * container directly. Each method also advances the two class-wide static counters, adding a
 * constant to one and storing the sum mod 128 in the other, and branches on the parity of that
 * sum; decodeString updates the same counters.
 */
package util.device.probe;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.core.util.SecureString;

public final class SecureContainerFactoryImpl implements SecureContainerFactory {

    /**
     * Subtracted from every decoded char in decodeString; the static initializer sets it to 101.
     */
    private static int charOffset;
    /**
     * branchSeed and branchState start at 0 and 1. Every update in this class adds a positive
     * constant to one and stores the sum mod 128 in the other, so both stay within 0 to 127.
     */
    private static int branchSeed = 0;
    private static int branchState = 1;

    static {
        charOffset = 101;
    }

    @Override // com.welrotec.idp.mobile.core.util.SecureContainerFactory
    public SecureString fromString(String plain) {
        int zero = 2 % 2;
        int seed = branchSeed;
        int step = -3;
        // Twice (a | b) minus (a ^ b) is a + b, so next is branchSeed + 3; with branchSeed 0 it is
        // 3, which is odd and selects case 0.
        int next = ((seed | -step) << 1) - (seed ^ -step);
        branchState = next % 128;
        SecureString result;
        switch (next % 2 == 0 ? 1 : 0) {
            case 0:
                // Both cases reach the two-argument overload and differ only in the decodeString
                // arguments that produce the charset name; intern returns the pooled instance of
                // that name.
                result = fromString(plain, decodeString(2, 169, 5, "", false).intern());
                break;
            default:
                result = fromString(plain, decodeString(2, 10371, 3, "", true).intern());
                break;
        }
        return result;
    }

    @Override // com.welrotec.idp.mobile.core.util.SecureContainerFactory
    public SecureString fromString(String plain, String charsetName) {
        int zero = 2 % 2;
        // The container is built before the counter update, so a charset name that
        // SecureStringImpl rejects throws its IdpRuntimeException here.
        SecureStringImpl secureString = new SecureStringImpl(plain, charsetName);
        int state = branchState;
        int step = -19;
        // (a & b) + (a | b) equals a + b, so next is branchState + 19.
        int next = (state & -step) + (state | -step);
        branchSeed = next % 128;
        switch (next % 2 != 0 ? 41 : 73) {
            case 73:
                return secureString;
            default:
                try {
                    int trap = 41 / 0;
                    return secureString;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    @Override // com.welrotec.idp.mobile.core.util.SecureContainerFactory
    public SecureString fromByteArray(byte[] bytes, boolean wipeSource) {
        int zero = 2 % 2;
        // Uses the byte-array constructor, which supplies its own charset name; wipeSource is
        // passed through unchanged.
        SecureStringImpl secureString = new SecureStringImpl(bytes, wipeSource);
        // Subtracting ~73 and then 1 adds 73 to branchSeed.
        int next = branchSeed - ~73 - 1;
        branchState = next % 128;
        switch (next % 2 == 0 ? 1 : 0) {
            case 1:
                try {
                    ((SecureContainerFactoryImpl) null).superHashCode();
                    return secureString;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                return secureString;
        }
    }

    @Override // com.welrotec.idp.mobile.core.util.SecureContainerFactory
    public SecureByteArray createByteArray(byte[] arrayToStore, boolean wipeSource) {
        int zero = 2 % 2;
        // SecureBytes receives the array and flag as given, and the same object is returned
        // whatever the parity test gives.
        SecureBytes secureBytes = new SecureBytes(arrayToStore, wipeSource);
        int state = branchState;
        // Since (a ^ b | a & b) is a | b, this folds to branchState + 111.
        int next = ((state ^ 0x6f | state & 0x6f) << 1) - (state ^ 0x6f);
        branchSeed = next % 128;
        if (next % 2 != 0) {}
        return secureBytes;
    }

    // Decodes an obfuscated literal: shifts each char, rotates the result and optionally reverses it.
    private static String decodeString(int rotation, int offset, int length, String encoded, boolean reverse) {
        Object source = encoded;
        int zero = 2 % 2;
        switch (source != null ? 0 : 1) {
            case 0:
                source = ((String) source).toCharArray();
                break;
            default:
                break;
        }
        char[] chars = (char[]) source;
        char[] decoded = new char[length];
        int index = 0;
        while (true) {
            switch (index < length ? 16 : 60) {
                case 16:
                    {
                        int next = branchState + 7;
                        branchSeed = next % 128;
                        if (next % 2 != 0) {
                            decoded[index] = (char) (offset * chars[index]);
                            decoded[index] >>>= charOffset;
                            index += 106;
                            continue;
                        }
                        // Each output char is the input char plus offset minus charOffset, wrapped
                        // to 16 bits by the char type; offset 10 with input char 100 gives 9.
                        decoded[index] = (char) (offset + chars[index]);
                        decoded[index] -= charOffset;
                        index++;
                        continue;
                    }
                default:
                    {
                        switch (rotation > 0 ? 1 : 0) {
                            case 0:
                                break;
                            default:
                                {
                                    // Rotates left: the first shiftBy chars move to the end and
                                    // the rest move to the front, so "abcde" with rotation 2
                                    // becomes "cdeab"; shiftBy must not exceed length for the
                                    // copies to stay in range.
                                    int shiftBy = rotation;
                                    char[] copy = new char[length];
                                    System.arraycopy(decoded, 0, copy, 0, length);
                                    System.arraycopy(copy, 0, decoded, length - shiftBy, shiftBy);
                                    System.arraycopy(copy, shiftBy, decoded, 0, length - shiftBy);
                                    int next = branchSeed + 45;
                                    branchState = next % 128;
                                    if (next % 2 == 0) {
                                        int filler = 4 >>> 2;
                                        break;
                                    }
                                    int filler = 2 % 2;
                                    break;
                                }
                        }
                        // Reversal runs after the rotation, so the two steps apply in that order.
                        if (reverse) {
                            char[] reversed = new char[length];
                            int pos = 0;
                            int next = branchSeed + 17;
                            branchState = next % 128;
                            if (next % 2 == 0) {
                                int filler = 4 - 5;
                            } else {
                                int filler = 2 % 2;
                            }
                            for (; pos < length; pos++) {
                                reversed[pos] = decoded[length - pos - 1];
                            }
                            decoded = reversed;
                        }
                        String result = new String(decoded);
                        int next = branchSeed + 53;
                        branchState = next % 128;
                        switch (next % 2 == 0 ? 1 : 0) {
                            case 0:
                                return result;
                            default:
                                try {
                                    int trap = ((Object[]) null).length;
                                    return result;
                                } catch (Throwable e) {
                                    throw e;
                                }
                        }
                    }
            }
        }
    }

    /**
     * Returns Object's hashCode for this instance through super, bypassing any override in this
     * class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
