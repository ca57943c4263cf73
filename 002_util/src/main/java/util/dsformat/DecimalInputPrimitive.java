/*
 * Checks and converts a decimal number typed into an input dialog, where the last three characters
 * must be a '.' or ',' separator followed by two digits. assertInputData checks that shape with
 * validateInput, removes the separator with stripMiddle and hands the result to the inherited
 * check. toBytes also removes the separator, then keeps only the trailing offset characters via
 * decodeString before the inherited encoder runs. Description and error texts come from
 * buildString. Most methods also update the shared static counters phase and sequenceNo, deriving
 * one from the other and reducing it modulo 128, and the parity of the new value selects between
 * branches.
 */
package util.dsformat;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsDataFormatException;
import com.welrotec.idp.mobile.otp.dsformatting.InputPrimitive;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.DecimalInputDialogPrimitive;

import util.app.otp.codec.ArrayMixer;
import util.dsformatting.AbstractInputPrimitive.PrimitiveSettings;
import util.device.probe.SecureStringImpl;

public class DecimalInputPrimitive extends DigitInputDialogPrimitive implements DecimalInputDialogPrimitive {
    private static byte[] emptyTable;
    private static int versionCode;
    private static int sequenceNo;
    /**
     * phase and sequenceNo are a pair of counters: each update takes one of them, adds a constant
     * and stores the result modulo 128 in the other.
     */
    private static int phase;
    private static char maskChar;
    /**
     * maskChar, sessionSeed and stateIndex are combined into every output char in buildString.
     */
    private static long sessionSeed;
    private static int stateIndex;

    static {
        // Runs before the other assignments so that emptyTable is set before convertBytes can read
        // it.
        initTables();
        sequenceNo = 0;
        phase = 1;
        maskChar = '\u6ed9';
        sessionSeed = 0L;
        stateIndex = 0;
    }

    public DecimalInputPrimitive(int code, String label, int minDigits, int maxDigits, PrimitiveSettings settings) {
        super(code, label, 12, minDigits, maxDigits, settings);
    }

    @Override
    public InputPrimitive.InputFormat getInputFormat() {
        int v = 2 % 2;
        int p = phase;
        // The expression simplifies to phase + 83, so sequenceNo becomes (phase + 83) % 128; from
        // the initial phase of 1 that gives 84.
        int next = ((p ^ 0x53 | p & 0x53) << 1) - ~-(p ^ 0x53) - 1;
        sequenceNo = next % 128;
        if (next % 2 != 0) {
        }
        InputPrimitive.InputFormat format = InputPrimitive.InputFormat.DECIMAL_TWO_FRACTION_DIGITS;
        int seq = sequenceNo - ~-(~(0x35 & ~0) & (0x35 | 0xffffffff)) - 1;
        int negOne = -1;
        // seq is sequenceNo + 54 and pass is seq - 1, so phase becomes (sequenceNo + 53) % 128;
        // for example, 84 gives 137 % 128 = 9.
        int pass = (seq ^ negOne) + ((seq & negOne) << 1);
        phase = pass % 128;
        if (pass % 2 == 0) {
        }
        return format;
    }

    @Override
    public Primitive.PrimitiveType getType() {
        int v = 2 % 2;
        int p = phase;
        int negC1 = -65;
        int negBase = -negC1;
        int term1 = ~(p & negBase) & (p | negBase);
        int negC2 = -((p & -negC1) << 1);
        // (p ^ 64) + 2 * (p & 64) equals p + 64, so mixed is phase + 64.
        int mixed = (term1 & -negC2) + (term1 | -negC2);
        sequenceNo = mixed % 128;
        if (mixed % 2 != 0) {
        }
        Primitive.PrimitiveType decfp = Primitive.PrimitiveType.DID;
        int seq = sequenceNo;
        int negC3 = -25;
        int negBase2 = -negC3;
        // shifted works out to sequenceNo + 25.
        int shifted = seq - ~negBase2 - 1;
        phase = shifted % 128;
        if (shifted % 2 == 0) {
        }
        return decfp;
    }

    @Override
    public String getDescription() {
        int v = 2 % 2;
        // The text from buildString goes in front of the inherited description, and intern returns
        // the pooled instance of that prefix.
        String s = buildString(0, "", '\uf6ef',
                "",
                "\0\0\0\0").intern() + super.getDescription();
        int seq = sequenceNo;
        int negC1 = -31;
        int negBase = -negC1;
        int x1 = seq ^ ~negBase;
        int x2 = seq & negBase;
        int negBase2 = -negC1;
        int x3 = -(seq ^ negBase2 | seq & negBase2);
        int sum = (x2 & -x3) + (x2 | -x3);
        phase = sum % 128;
        if (sum % 2 == 0) {
        }
        return s;
    }

    @Override
    public final void assertInputData(SecureString in) {
        int v = 2 % 2;
        String value = in.toString();
        // The shape check runs on the raw text, which still has its separator. The inherited check
        // then sees the text without it, so "12,34" is checked as "1234".
        validateInput(value);
        String stripped = stripMiddle(value);
        super.assertInputData(new SecureStringImpl(stripped));
        int seq = sequenceNo;
        int negC = -(-53);
        int negBase = negC & ~-1 | ~0 & ~negC;
        int calc = (seq ^ -negBase) + ((seq & -negBase) << 1);
        int result = calc - 1;
        phase = result % 128;
        if (result % 2 == 0) {
        }
    }

    @Override
    public byte[] toBytes(String data) {
        int v = 2 % 2;
        int seq = sequenceNo;
        int negA = -53;
        int negBase = -negA;
        int partA = (seq ^ negBase | seq & negBase) << 1;
        int negA2 = -negA;
        int partB = ~(seq & negA2) & (seq | negA2);
        int calc = ((partA | -partB) << 1) - (partA ^ -partB);
        phase = calc % 128;
        if (calc % 2 == 0) {
            byte[] x = super.toBytes(decodeString(stripMiddle(data)));
            int zero = 15 / 0;
            return x;
        } else {
            // The separator is removed before decodeString trims, so offset counts only the
            // characters that remain after the separator is gone.
            return super.toBytes(decodeString(stripMiddle(data)));
        }
    }

    private static void validateInput(String s) {
        int v = 2 % 2;
        int p = phase;
        int next = p + 23;
        sequenceNo = next % 128;
        if (next % 2 != 0) {
        }
        // Four is the shortest length that leaves at least one character in front of the separator
        // and the two fraction digits, for example "0.00".
        if (s.length() < 4) {
            throw new DsDataFormatException(buildString(1970798150, "", '\0',
                    "",
                    "\0\0\0\0").intern());
        }

        int idx = s.length();
        int negThree = -3;
        // (a & b) + (a | b) equals a + b, so posIdx is length - 3. For "12.34" that is index 2,
        // where the separator sits.
        int posIdx = (idx & negThree) + (idx | negThree);
        int separator = s.charAt(posIdx);
        if (separator != '.') {
            int pCheck = phase;
            int negBase = -(-105);
            int negC = -(negBase & ~-1 | ~0 & ~negBase);
            int mix = (pCheck ^ negC) + ((pCheck & negC) << 1);
            int negOne = -1;
            int combined = (mix & negOne) + (mix | negOne);
            sequenceNo = combined % 128;
            // the comma is the one alternative separator
            boolean accepted = separator == ',';
            // Any character other than '.' or ',' at that position is rejected with a built
            // message.
            if (!accepted) {
                throw new DsDataFormatException(buildString(-1058353740, "", '\0',
                        "",
                        "\0\0\0\0").intern());
            }
        }
        int len2 = s.length();
        int negC2 = -2;
        int negBase2 = -(~(negC2 & ~0) & (negC2 | 0xffffffff));
        // idx2 works out to length - 2, the first fraction digit. The nested check uses length -
        // 1, the last digit.
        int idx2 = ((len2 | negBase2) << 1) - (len2 ^ negBase2) - 1;
        int lastChar = s.charAt(idx2);
        if (Character.isDigit(lastChar)) {
            int seq = sequenceNo;
            int val = (seq ^ 0x4d) + ((seq & 0x4d) << 1);
            phase = val % 128;
            if (val % 2 == 0) {
            }
            int len3 = s.length();
            int negA = -1;
            int mix2 = (len3 & negA) + (len3 | negA);
            if (Character.isDigit(s.charAt(mix2))) {
                int v2 = phase;
                int negBaseV2 = -29;
                int negBaseV2B = -negBaseV2;
                int b1 = v2 ^ ~negBaseV2B;
                int b2 = v2 & negBaseV2B;
                int negBaseV2C = -negBaseV2;
                int b3 = -(v2 ^ negBaseV2C | v2 & negBaseV2C);
                int calc = (b2 & -b3) + (b2 | -b3);
                sequenceNo = calc % 128;
                if (calc % 2 != 0) {
                }
                // The method returns normally only when the separator is valid and both trailing
                // characters are digits. Every other path falls through to the throw below.
                return;
            }
        }
        throw new DsDataFormatException(buildString(-1833179192, "", '\u9c2c',
                "",
                "\0\0\0\0").intern());
    }

    // Removes the separator three places from the end.
    private static String stripMiddle(String value) {
        try {
            int v = 2 % 2;
            int len = value.length();
            StringBuilder sb = new StringBuilder();
            // Copies the characters before the separator (end index length - 3), then those from
            // length - 2 to the end. For "12.34" this gives "12" + "34" = "1234".
            sb.append(value, 0, len - ~-3 - 1);
            int negC1 = -2;
            int negBase1 = -(~(negC1 & ~0) & (negC1 | 0xffffffff));
            sb.append(value, ((len | negBase1) << 1) - (len ^ negBase1) - 1, len);
            String result = sb.toString();
            int seq = sequenceNo;
            int low = seq & 0x29;
            int negHigh = -(seq | 0x29);
            int mix = ((low | -negHigh) << 1) - (low ^ -negHigh);
            phase = mix % 128;
            if (mix % 2 != 0) {
                return result;
            }
            try {
                ((Integer) Object.class.getMethod(convertBytes((byte) 0, (short) 0, (byte) 0), (Class<?>[]) null)
                        .invoke(null, (Object[]) null)).intValue();
                return result;
            } catch (Throwable ex) {
                // Method.invoke wraps failures in InvocationTargetException, so the underlying
                // cause is rethrown when it exists and callers see the original exception.
                Throwable cause = ex.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw ex;
            }
        } catch (Throwable undeclared) {
            // Lets checked exceptions from the reflective call leave without a throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns only the last offset characters of s when the inherited offset is nonzero and less
     * than the length of s; otherwise s is returned unchanged. For "1234" with offset 3 the result
     * is "234", while offset 0 or offset 4 leaves "1234".
     */
    String decodeString(String s) {
        try {
            int v = 2 % 2;
            int seq = sequenceNo;
            int negC1 = -(-21);
            int inverted = ~(negC1 & ~0) & (negC1 | 0xffffffff);
            int result = ((seq | -inverted) << 1) - (seq ^ -inverted) - 1;
            phase = result % 128;
            // Each failed condition leaves this labelled block early, so s reaches the final
            // counter update untouched.
            trim: {
                if (result % 2 == 0) {
                    int currentOffset = offset;
                    boolean hasOffset;
                    try {
                        ((Integer) Object.class.getMethod(convertBytes((byte) 0, (short) 0, (byte) 0), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                        hasOffset = currentOffset != 0;
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw ex;
                    }
                    if (!hasOffset) {
                        break trim;
                    }
                } else if (offset == 0) {
                    break trim;
                }
                int next2 = sequenceNo + 65;
                phase = next2 % 128;
                if (next2 % 2 == 0) {
                    int length = s.length();
                    int currentOffset = offset;
                    boolean longer;
                    try {
                        ((Integer) Object.class.getMethod(convertBytes((byte) 0, (short) 0, (byte) 0), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                        longer = length > currentOffset;
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw ex;
                    }
                    if (!longer) {
                        break trim;
                    }
                } else if (s.length() <= offset) {
                    break trim;
                }
                int s2 = sequenceNo + 11;
                phase = s2 % 128;
                // Both parity branches take the same substring.
                if (s2 % 2 != 0) {
                    int length = s.length();
                    s = s.substring(length - offset, length);
                } else {
                    int length = s.length();
                    s = s.substring(length - offset, length);
                }
            }
            int seq3 = sequenceNo;
            int mix = (seq3 & 0x3d) - ~(seq3 ^ 0x3d | seq3 & 0x3d) - 1;
            phase = mix % 128;
            if (mix % 2 == 0) {
            }
            return s;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Builds a string char by char from encoded, using working copies of bData and data that
     * ArrayMixer.mix updates for each position, and folds in the static mask values.
     */
    private static String buildString(int keyShift, String bData, char index, String encoded, String data) {
        int v = 2 % 2;
        int seq = sequenceNo;
        int next1 = seq + 23;
        phase = next1 % 128;
        if (next1 % 2 == 0) {
        }
        char[] dataChars = (data != null) ? data.toCharArray() : null;
        char[] encodedChars;
        if (encoded != null) {
            int ipv = sequenceNo + 99;
            phase = ipv % 128;
            encodedChars = encoded.toCharArray();
            if (ipv % 2 == 0) {
                int zero = 25 / 0;
            }
        } else {
            encodedChars = null;
        }
        char[] workingChars;
        if (bData != null) {
            int iv = phase + 61;
            sequenceNo = iv % 128;
            workingChars = bData.toCharArray();
        } else {
            workingChars = null;
        }
        char[] workingBuffer = workingChars.clone();
        char[] keyBuffer = dataChars.clone();
        // The adjustments go to the copies: the first working char is XORed with index, and the
        // third key char is raised by keyShift.
        workingBuffer[0] ^= index;
        keyBuffer[2] += (char) keyShift;
        char[] result = new char[encodedChars.length];

        // The branch depends on sequenceNo, which the loop never writes, so the same branch runs
        // on every pass.
        for (int positionCount = 0; positionCount < result.length; ) {
            int nextPhase = sequenceNo + 5;
            phase = nextPhase % 128;
            if (nextPhase % 2 == 0) {
                ArrayMixer.mix(workingBuffer, keyBuffer, positionCount);
                int term1 = encodedChars[positionCount];
                int term2 = workingBuffer[(positionCount + 5) * 3];
                long mixed = (term1 & term2 & sessionSeed) + stateIndex;
                result[positionCount] = (char) (int) (mixed & maskChar);
                positionCount += 119;
            } else {
                // On this path the output char is the encoded char XORed with workingBuffer[(i +
                // 3) % 4], sessionSeed, stateIndex and maskChar, and the position then advances by
                // one.
                ArrayMixer.mix(workingBuffer, keyBuffer, positionCount);
                int term1 = encodedChars[positionCount];
                int term2 = workingBuffer[(positionCount + 3) % 4];
                long mixed = term1 ^ term2 ^ sessionSeed ^ stateIndex ^ maskChar;
                result[positionCount] = (char) (int) mixed;
                positionCount++;
            }
        }

        return new String(result);
    }

    private static void initTables() {
        emptyTable = new byte[]{};
        versionCode = 89;
    }

    /**
     * Fills an array of 4 * range + 8 bytes by alternating two steps. One step stores last. The
     * other sets last to the previous value plus a step read from emptyTable plus 3. The array is
     * returned through the String(byte[], int) constructor with a high byte of 0.
     */
    private static String convertBytes(byte value, short range, byte width) {
        int total = 4 * range + 8;
        int cursor = 4 - 4 * width;
        boolean once;
        int prev = 0;
        int step = 0;
        int last = 104 - 2 * value;
        byte[] buffer = emptyTable;
        byte[] result = new byte[total];
        int validRange = total - 1;
        int idx = 0;
        if (buffer == null) {
            prev = cursor;
            step = last;
            once = false;
        } else {
            once = true;
        }
        while (true) {
            if (once) {
                result[idx] = (byte) last;
                if (idx == validRange) {
                    return new String(result, 0);
                } else {
                    idx++;
                    prev = last;
                    step = buffer[cursor];
                    once = false;
                }
            } else {
                cursor++;
                last = prev + step + 3;
                once = true;
            }
        }
    }

    /**
     * Type erasure makes the cast unchecked, so any Throwable, checked or not, is thrown
     * unchanged. The RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
