/*
 * Holds a string as its encoded bytes in the data field inherited from SecureBytes, together with
 * the charset name used to encode them and a length. The constructors encode text with a given or
 * default charset; toString decodes a temporary copy from toByteArray and clears it afterwards,
 * append joins two instances that carry the required charset name into this one in place, and
 * clone builds a separate instance from the same values. Charset names and error messages come
 * from decodeLiteral, which passes the input chars through CharCipher.decode and a second XOR
 * pass. Each public method also advances the class-wide branchSeed and branchState counters and
 * branches on their parity.
 */
package util.device.probe;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.UnsupportedEncodingException;

import util.device.cipher.CharCipher;

public class SecureStringImpl extends SecureBytes implements SecureString {
    /**
     * Defaults to the same name the one-argument constructors use, so an instance made by the
     * protected no-arg constructor still has a charset name until clone overwrites it.
     */
    protected String charsetName = decodeLiteral("").intern();
    /**
     * -1 marks a length not yet set, which only the no-arg constructor leaves in place. For String
     * input it counts chars, for byte input it counts bytes, so the two can differ for the same
     * text.
     */
    protected int length = -1;

    /**
     * Key passed to CharCipher.decode and mixed into the second pass of decodeLiteral.
     */
    private static long cipherKey;
    private static int branchSeed;
    private static int branchState;
    /**
     * Read by decodeTable; initTable sets it to an empty array.
     */
    private static byte[] lookupTable;
    private static int tableSeed;

    static {
        // initTable runs first, before the counters and the key are assigned.
        initTable();
        branchSeed = 0;
        branchState = 1;
        cipherKey = 6943919429230638106L;
    }

    protected SecureStringImpl() {
    }

    public SecureStringImpl(String text) {
        this(text, decodeLiteral("").intern());
    }

    public SecureStringImpl(String text, String charset) {
        // Both arguments go through CodecUtil.requireAllNonNull before the length is taken or the
        // text encoded.
        CodecUtil.requireAllNonNull(text);
        CodecUtil.requireAllNonNull(charset);
        this.charsetName = charset;
        this.length = text.length();
        try {
            // String.getBytes throws UnsupportedEncodingException for an unknown charset name,
            // which is rethrown wrapped in the unchecked IdpRuntimeException.
            this.data = text.getBytes(charset);
            return;
        } catch (UnsupportedEncodingException e) {
            throw new IdpRuntimeException(e, decodeLiteral("").intern());
        }
    }

    public SecureStringImpl(byte[] bytes, boolean clear) {
        this(bytes, decodeLiteral("").intern(), clear);
    }

    public SecureStringImpl(byte[] bytes, String charset, boolean clear) {
        // The superclass stores the bytes and receives the clear flag; length becomes the byte
        // count, not a char count.
        super(bytes, clear);
        this.charsetName = charset;
        this.length = bytes.length;
    }

    @Override
    public String toString() {
        int zero = 2 % 2;
        byte[] bytes = null;
        String text;
        try {
            // toByteArray is called inside try so the finally block passes its result to
            // CodecUtil.zeroize even when decoding throws; if toByteArray itself throws, bytes is
            // still null.
            bytes = toByteArray();
            text = new String(bytes, this.charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IdpRuntimeException(e, decodeLiteral("").intern());
        } finally {
            CodecUtil.zeroize(bytes);
        }
        int state = branchState;
        // Equals branchState + 7.
        int next = ((state | 7) << 1) - (state ^ 7);
        branchSeed = next % 128;
        switch (next % 2 != 0 ? 15 : 76) {
            case 76:
                return text;
            default:
                try {
                    int trap = ((Object[]) null).length;
                    return text;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    @Override
    public int stringLength() {
        int zero = 2 % 2;
        int seed = branchSeed;
        int step = ~19;
        // These two lines fold to branchSeed + 19: ~19 is -20, the first line adds 20 and the
        // second subtracts 1.
        int sum = (seed ^ -step) + ((seed & -step) << 1);
        int next = (sum ^ -1) + ((sum & -1) << 1);
        branchState = next % 128;
        // Either case takes the length field, so an instance whose length was never set reports
        // -1.
        int result;
        switch (next % 2 == 0 ? 0 : 1) {
            case 0:
                result = this.length;
                try {
                    int trap = 47 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                result = this.length;
                break;
        }
        return result;
    }

    public String getCharsetName() {
        try {
            int zero = 2 % 2;
            // Subtracting ~53 and then 1 adds 53 to branchSeed.
            int next = branchSeed - ~53 - 1;
            branchState = next % 128;
            String name;
            switch (next % 2 == 0 ? 92 : 96) {
                case 96:
                    name = this.charsetName;
                    break;
                default:
                    name = this.charsetName;
                    try {
                        int trap = ((Object[]) null).length;
                        break;
                    } catch (Throwable e) {
                        throw e;
                    }
            }
            int state = branchState;
            int step = -93;
            int negated = -step;
            int inverted = state ^ ~negated;
            int both = state & negated;
            int either = state | -step;
            // Because both is a subset of either, after equals branchState + 93.
            int after = ((both | either) << 1) - (both ^ either);
            branchSeed = after % 128;
            switch (after % 2 != 0 ? 1 : 0) {
                case 1:
                    try {
                        try {
                            Class probe = Object.class;
                            byte none = (byte) 0;
                            byte noneCopy = (byte) none;
                            ((Integer) probe.getMethod(decodeTable(none, noneCopy, (byte) noneCopy), null).invoke(null, null)).intValue();
                            return name;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } catch (Throwable e) {
                        throw e;
                    }
                default:
                    return name;
            }
        } catch (Throwable thrown) {
            // Any throwable caught here, checked ones included, leaves unchanged through
            // sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public SecureString append(SecureString data) {
        try {
            int zero = 2 % 2;
            int state = branchState;
            int step = -5;
            int next = (state ^ -step) + ((state & -step) << 1);
            branchSeed = next % 128;
            if (next % 2 != 0) {}
            CodecUtil.requireAllNonNull(data);
            // The cast requires the argument to be a SecureStringImpl; any other SecureString
            // implementation gives a ClassCastException.
            SecureStringImpl other = (SecureStringImpl) data;
            // This instance is checked before other, and both must carry the name decodeLiteral
            // yields; on a mismatch IllegalArgumentException is thrown before any bytes are
            // touched.
            if (!this.charsetName.equals(decodeLiteral("").intern())) {
                throw new IllegalArgumentException(decodeLiteral("").intern());
            }
            if (!other.charsetName.equals(decodeLiteral("").intern())) {
                throw new IllegalArgumentException(decodeLiteral("").intern());
            }
            // Working copies from toByteArray; the finally block hands both to
            // CodecUtil.scrambleAll even when concatenation fails.
            byte[] own = toByteArray();
            byte[] appended = other.toByteArray();
            try {
                byte[] combined = CodecUtil.concatBytes(own, appended);
                // The old buffer goes to CodecUtil.zeroize before the combined array replaces it.
                CodecUtil.zeroize(this.data);
                this.data = combined;
                int ownLength = this.length;
                int otherLength = other.length;
                int inverted = ownLength ^ ~otherLength;
                // (a & b) + (a | b) equals a + b, so lengths 3 and 4 give 7; this instance is
                // changed in place and returned, while other keeps its own bytes and length.
                this.length = (ownLength & otherLength) + (ownLength ^ otherLength | ownLength & otherLength);
            } finally {
                CodecUtil.scrambleAll(own, appended);
            }
            // ~-(-101) is -102, so this adds 101 to branchState.
            int after = branchState - ~-(-101) - 1;
            branchSeed = after % 128;
            if (after % 2 != 0) {}
            int zeroAgain = 2 % 2;
            int seed = branchSeed;
            int sum = (seed & 0x5b) + (seed | 0x5b);
            branchState = sum % 128;
            SecureStringImpl self;
            switch (sum % 2 == 0 ? 1 : 0) {
                case 1:
                    try {
                        try {
                            self = this;
                            Class probe = Object.class;
                            byte none = (byte) 0;
                            byte noneCopy = (byte) none;
                            ((Integer) probe.getMethod(decodeTable(none, noneCopy, (byte) noneCopy), null).invoke(null, null)).intValue();
                            break;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } catch (Throwable e) {
                        throw e;
                    }
                default:
                    self = this;
                    break;
            }
            int current = branchSeed;
            // lowBits is current ^ 0x67 and -carry is twice current & 0x67, so total equals
            // current + 0x67.
            int lowBits = ~(current & 0x67) & (current | 0x67);
            int carry = -((current & 0x67) << 1);
            int total = (lowBits & -carry) + (lowBits | -carry);
            branchState = total % 128;
            switch (total % 2 == 0 ? 1 : 0) {
                case 1:
                    try {
                        int trap = 30 / 0;
                        return self;
                    } catch (Throwable e) {
                        throw e;
                    }
                default:
                    return self;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public SecureString clone() {
        int zero = 2 % 2;
        // Starts from the protected no-arg constructor and sets every field itself; data is
        // whatever toByteArray returns rather than this.data itself.
        SecureStringImpl copy = new SecureStringImpl();
        copy.data = toByteArray();
        copy.length = this.length;
        copy.charsetName = this.charsetName;
        int state = branchState;
        int step = -41;
        // Equals branchState + 41.
        int next = ((state | -step) << 1) - (state ^ -step);
        branchSeed = next % 128;
        switch (next % 2 != 0 ? 15 : 31) {
            case 31:
                return copy;
            default:
                try {
                    int trap = ((Object[]) null).length;
                    return copy;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    // Decodes an obfuscated literal; the first four decoded chars act as the key.
    private static String decodeLiteral(String encoded) {
        Object source = encoded;
        int zero = 2 % 2;
        int next = branchSeed + 45;
        branchState = next % 128;
        if (next % 2 == 0) {}
        switch (source != null ? 1 : 0) {
            case 1:
                source = ((String) source).toCharArray();
                break;
            default:
                break;
        }
        char[] chars = (char[]) source;
        // CharCipher.decode produces the working array; only its positions from 4 onward become
        // the result.
        char[] decoded = CharCipher.decode(cipherKey, chars);
        int index = 4;
        int zeroAgain = 2 % 2;
        // In case 0 each char from index 4 is XORed with the char at index % 4 and with (index -
        // 4) times cipherKey cut to a char; index 4 uses factor 0, so only the char at position 0
        // is mixed in.
        while (index < decoded.length) {
            int step = branchSeed + 89;
            branchState = step % 128;
            switch (step % 2 == 0 ? 1 : 0) {
                case 0:
                    decoded[index] = (char) (int) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * cipherKey);
                    index++;
                    break;
                default:
                    decoded[index] = (char) (int) ((decoded[index] ^ decoded[index % 2]) & (index + 5 | cipherKey));
                    index += 111;
                    break;
            }
            int filler = 2 % 2;
        }
        // Drops the four leading chars, so decoded must hold at least four.
        return new String(decoded, 4, decoded.length - 4);
    }

    // Builds a name byte by byte from the lookup table.
    private static String decodeTable(byte indexShift, short lengthShift, int base) {
        // Starts from 3 * base + 104; each later byte is the previous one plus the next table
        // entry plus 3, reading the table from index 4 - 2 * indexShift and producing 8 - 3 *
        // lengthShift bytes.
        int value = 3 * base;
        value += 104;
        int pos = 0;
        int size = 8 - 3 * lengthShift;
        byte[] table = lookupTable;
        int tableIndex = 4 - 2 * indexShift;
        byte[] out = new byte[size];
        size--;
        int previous = 0;
        int delta = 0;
        int phase;
        // With no table the loop starts in the update phase, using the start index itself as the
        // first delta.
        if (table == null) {
            previous = value;
            delta = tableIndex;
            phase = 0;
        } else {
            phase = 1;
        }
        while (true) {
            if (phase != 0) {
                out[pos] = (byte) value;
                if (pos == size) {
                    // The String(byte[], int) constructor puts 0 in each char's high byte, so
                    // every byte becomes a char from 0 to 255 read unsigned.
                    return new String(out, 0);
                }
                previous = value;
                pos++;
                delta = table[tableIndex];
                phase = 0;
                continue;
            }
            tableIndex++;
            value = previous + delta + 3;
            phase = 1;
        }
    }

    /**
     * Sets lookupTable to an empty array and tableSeed to 77.
     */
    private static void initTable() {
        lookupTable = new byte[]{};
        tableSeed = 77;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is rethrown as is; the RuntimeException return
        // type lets callers write throw sneakyThrow(e) so the compiler sees that path end.
        throw (T) thrown;
    }
}
