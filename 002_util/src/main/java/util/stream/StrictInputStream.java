/*
 * Wraps an InputStream so that running out of data is an error. read() throws EOFException instead
 * of returning -1, and readByte, readBytes and readFully build on it to read exact amounts. Every
 * byte passes through read(). It first returns a pushed-back byte if one is held; otherwise it
 * asks readNext, which applies an optional byte limit in remaining before reading the source.
 * available reports that limit when one is set, and otherwise the source's own count. Most methods
 * also advance two static counters that all instances share, and they pick branches from the
 * parity of those counters.
 */
package util.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} wrapper that throws {@link EOFException} when the end of the stream is reached.
 */
public class StrictInputStream extends InputStream {
    /**
     * The wrapped stream, used by read, available and close. It is never null-checked, so a null
     * source fails with NullPointerException on first use.
     */
    private InputStream source;
    /**
     * A byte that read() hands out before it consults the source, and then clears to null. Null
     * means no byte is held.
     */
    private Integer pushedBack;
    /**
     * Optional byte limit. -1 means unlimited; any other value is how many bytes readNext may
     * still take from the source, and at 0 it reports end of data.
     */
    private int remaining = -1;
    /**
     * Static, so all instances share it. Methods take turns deriving flowParity from flowCounter
     * and back again by adding a constant and keeping the result modulo 128, and some of them
     * branch on whether the sum is even.
     */
    private static int flowCounter;
    private static int flowParity;
    /**
     * Set only by initNameTable, and read by decodeName as its per-step increments.
     */
    private static byte[] nameTable;
    private static int nameTableSeed;

    static {
        // Runs first so that nameTable is set before any method can call decodeName. The counters
        // then start at 0 and 1.
        initNameTable();
        flowCounter = 0;
        flowParity = 1;
    }

    /**
     * Constructs a new {@link StrictInputStream}.
     *
     * @param in {@link InputStream}
     */
    public StrictInputStream(InputStream in) {
        source = in;
    }

    /**
     * @return a single byte read from the underlying {@link InputStream}.
     * @throws IOException if an I/O error occurs.
     */
    public byte readByte() throws IOException {
        int junk = 2 % 2;
        int counter = flowCounter;
        int mixed = counter ^ ~55;
        // (a & b) + (a | b) equals a + b, so this is flowCounter + 55; for example, 10 gives 65.
        int next = (counter & 0x37) + (counter ^ 0x37 | counter & 0x37);
        flowParity = next % 128;
        if (next % 2 == 0) {}
        // read() throws EOFException at end of data, so -1 never reaches this line.
        int read = read();
        int mask = 0xff & ~-1 | ~0 & ~255;
        int flipped = read & ~mask | mask & ~read;
        int mixedRead = read ^ ~255;
        // Masking and then narrowing maps 0..255 onto the signed byte range; for example, 200
        // becomes -56 and 127 stays 127.
        byte value = (byte) (read & 0xff);
        int parity = flowParity;
        int step = -69;
        // XOR plus the shifted AND is addition, so this is flowParity + 69.
        int following = (parity ^ -step) + ((parity & -step) << 1);
        flowCounter = following % 128;
        if (following % 2 != 0) {}
        return value;
    }

    /**
     * @param length the number of bytes to read.
     * @return a byte array of specified length read from the underlying {@link InputStream}.
     * @throws IOException if an I/O error occurs.
     */
    public byte[] readBytes(int length) throws IOException {
        int junk = 2 % 2;
        int counter = flowCounter;
        int step = -(-111);
        // ~-1 is 0 and ~111 is -112, so this reduces to flowCounter + 111.
        int next = counter - (step & ~-1 | ~0 & ~step) - ~-1 - 1;
        flowParity = next % 128;
        byte[] result;
        // Both cases allocate and fill the buffer the same way; the choice only follows the
        // counter's parity.
        switch (next % 2 == 0 ? 1 : 0) {
            case 1:
                {
                    // A negative length throws NegativeArraySizeException here before any byte is
                    // read. readFully either fills the whole buffer or throws, so a partly filled
                    // array is not returned.
                    byte[] buffer = new byte[length];
                    readFully(buffer, 0, length);
                    result = buffer;
                    break;
                }
            default:
                {
                    byte[] buffer = new byte[length];
                    readFully(buffer, 0, length);
                    result = buffer;
                    break;
                }
        }
        int counterAfter = flowCounter;
        int base = -47;
        int negA = -base;
        int negB = -base;
        int mixed = counterAfter ^ ~negB;
        // The bit terms reduce to flowCounter + 47, which is stored into flowParity.
        int following = (~(counterAfter & negA) & (counterAfter | negA)) - ~-(-((counterAfter & negB) << 1)) - 1;
        flowParity = following % 128;
        if (following % 2 == 0) {}
        return result;
    }

    /**
     * Reads all bytes from the underlying {@link InputStream}.
     *
     * @param b   The byte array into which the data is read.
     * @param off the offset within the byte array to the first position at which data is to be read.
     * @param len the total number of bytes to read.
     * @throws EOFException if the source has less than {@literal len} bytes available.
     * @throws IOException if some other I/O error occurs.
     */
    public void readFully(byte[] b, int off, int len) throws IOException {
        int junk = 2 % 2;
        // -(-5) is 5 and ~5 is -6, so this is flowParity + 5.
        int next = flowParity - ~-(-5) - 1;
        flowCounter = next % 128;
        int left;
        switch (next % 2 != 0 ? 0 : 1) {
            case 1:
                // left counts the bytes still owed. When len is 0 the loop body never runs.
                left = len;
                break;
            default:
                left = len;
                try {
                    int trap = 41 / 0;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
        }
        int junk2 = 2 % 2;
        while (true) {
            // Repeats until exactly len bytes are stored; a short read just goes round again with
            // the smaller remainder.
            switch (left != 0 ? 0 : 1) {
                case 0:
                    {
                        int loopNext = flowCounter - ~79 - 1;
                        flowParity = loopNext % 128;
                        if (loopNext % 2 == 0) {}
                        int negLen = -len;
                        int lenA = -negLen;
                        int xorPart = ~(off & lenA) & (off | lenA);
                        int lenB = -negLen;
                        int mixed = off ^ ~lenB;
                        int carry = -((off & lenB) << 1);
                        // XOR plus twice the AND is the sum, so end = off + len, the index just
                        // past the target range.
                        int end = (xorPart ^ -carry) + ((xorPart & -carry) << 1);
                        int negLeft = -left;
                        int orPart = (end ^ negLeft | end & negLeft) << 1;
                        // orPart + diff reduces to end - left. For example, with off 4 and len 10,
                        // after 3 bytes are stored left is 7, so the next read starts at index 7
                        // and asks for the 7 missing bytes.
                        int diff = -(end & ~negLeft | negLeft & ~end);
                        // reads into off + len - left
                        int read = read(b, (orPart & diff) + (orPart | diff), left);
                        // The inherited InputStream.read(byte[], int, int) pulls each byte through
                        // this class's read(), so a pushed-back byte and the byte limit apply here
                        // too. A -1 result means the data ended before len bytes, and it becomes
                        // EOFException.
                        if (read == -1) {
                            throw new EOFException();
                        }
                        int negRead = -read;
                        int mixedRead = left ^ ~negRead;
                        int negReadAgain = -read;
                        // Reduces to left - read; for example, left 7 and read 3 leaves 4.
                        left = (left & negRead) - ~-(-(left ^ negReadAgain | left & negReadAgain)) - 1;
                        int counter = flowCounter;
                        int step = -99;
                        // (a & b) + (a | b) gives flowCounter + 99.
                        int following = (counter & -step) + (counter | -step);
                        flowParity = following % 128;
                        switch (following % 2 == 0 ? 21 : 24) {
                            case 21:
                                {
                                    int minusTwo = -2;
                                    int sum = ((4 | minusTwo) << 1) - (4 ^ minusTwo);
                                    continue;
                                }
                            default:
                                {
                                    int junk3 = 2 % 2;
                                    continue;
                                }
                        }
                    }
                default:
                    {
                        int counter = flowCounter;
                        int step = -73;
                        int negStep = -step;
                        int mixed = counter ^ ~negStep;
                        int andPart = counter & negStep;
                        int negStepAgain = -step;
                        int orPart = counter ^ negStepAgain | counter & negStepAgain;
                        // andPart + orPart equals flowCounter + 73.
                        int last = (andPart ^ orPart) + ((andPart & orPart) << 1);
                        flowParity = last % 128;
                        switch (last % 2 == 0 ? 48 : 30) {
                            case 30:
                                return;
                            default:
                                try {
                                    int trap = 5 / 0;
                                    return;
                                } catch (Throwable e) {
                                    throw e;
                                }
                        }
                    }
            }
        }
    }

    /**
     * @return the remaining byte limit if one is set, otherwise the number of bytes that can be read without
     * blocking using the underlying {@link InputStream}.
     */
    @Override
    public int available() throws IOException {
        try {
            int junk = 2 % 2;
            int parity = flowParity;
            // ~23 is -24, so step is 24. sum is flowParity + 24, and next adds -1, giving
            // flowParity + 23.
            int step = -~-(-23);
            int sum = ((parity | step) << 1) - (parity ^ step);
            int next = ((sum | -1) << 1) - (sum ^ -1);
            flowCounter = next % 128;
            if (next % 2 != 0) {}
            // A value of -1 in remaining means no limit, so the source's own estimate is used. Any
            // other value is reported as it stands, without asking the source how much it holds.
            switch (remaining != -1 ? 0 : 1) {
                case 0:
                    {
                        int parityNow = flowParity;
                        int stepNow = -(-15);
                        int negNot = -(stepNow & ~-1 | ~0 & ~stepNow);
                        int sumNow = (parityNow ^ negNot) + ((parityNow & negNot) << 1);
                        // Adding x & -1 and x | -1 gives x - 1, so with negNot at 16 this becomes
                        // flowParity + 15.
                        int limitNext = (sumNow & -1) + (sumNow | -1);
                        flowCounter = limitNext % 128;
                        if (limitNext % 2 != 0) {}
                        int count = remaining;
                        int counter = flowCounter;
                        // Twice the OR minus the XOR is the sum, so this is flowCounter + 53.
                        int following = ((counter ^ 0x35 | counter & 0x35) << 1) - (~(counter & 0x35) & (counter | 0x35));
                        flowParity = following % 128;
                        switch (following % 2 == 0 ? 1 : 0) {
                            case 0:
                                return count;
                            default:
                                try {
                                    try {
                                        Class objectClass = Object.class;
                                        byte first = (byte) 0;
                                        byte second = (byte) first;
                                        ((Integer) objectClass.getMethod(decodeName(first, second, (byte) second), null).invoke(null, null))
                                                .intValue();
                                        return count;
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
                        }
                    }
                default:
                    {
                        // Only this path touches the source; when a limit is set, available
                        // answers without it.
                        int available = source.available();
                        int counter = flowCounter;
                        int following = (counter ^ 0xd) + ((counter & 0xd) << 1);
                        flowParity = following % 128;
                        if (following % 2 == 0) {}
                        return available;
                    }
            }
        } catch (Throwable undeclared) {
            // Rethrows the caught Throwable unchanged, so an IOException from the source keeps its
            // type even though the catch is broad.
            throw rethrow(undeclared);
        }
    }

    @Override
    public int read() throws IOException {
        int junk = 2 % 2;
        // flowCounter + 119, stored into flowParity.
        int next = flowCounter + 119;
        flowParity = next % 128;
        if (next % 2 == 0) {}
        int value;
        // A held pushed-back byte takes priority over the source and is used only once, because it
        // is cleared straight after.
        switch (pushedBack == null ? 0 : 1) {
            case 0:
                {
                    int counter = flowCounter;
                    int xorPart = ~(counter & 0x57) & (counter | 0x57);
                    int mixed = counter ^ ~87;
                    int carry = -((counter & 0x57) << 1);
                    // The XOR and negated-carry terms reduce to flowCounter + 87.
                    int sourceNext = (xorPart & -carry) + (xorPart | -carry);
                    flowParity = sourceNext % 128;
                    if (sourceNext % 2 == 0) {}
                    // readNext yields -1 both at the source's end and when the byte limit is
                    // spent. Either way it becomes EOFException below.
                    value = readNext();
                    int parity = flowParity;
                    int step = -71;
                    int andPart = parity & -step;
                    int negStep = -step;
                    int negOr = -(parity ^ negStep | parity & negStep);
                    // The AND, OR and negation terms reduce to flowParity + 71.
                    int following = ((andPart | -negOr) << 1) - (andPart ^ -negOr);
                    flowCounter = following % 128;
                    switch (following % 2 != 0 ? 0 : 1) {
                        case 1:
                            {
                                int junk2 = 2 % 2;
                                break;
                            }
                        default:
                            {
                                int shifted = 4 >>> 2;
                                break;
                            }
                    }
                    break;
                }
            default:
                {
                    // Unboxing; pushedBack is non-null on this path, so this cannot throw
                    // NullPointerException.
                    value = pushedBack;
                    pushedBack = null;
                    int counter = flowCounter;
                    int base = -51;
                    int negBase = -base;
                    int xorPart = ~(counter & negBase) & (counter | negBase);
                    int negBaseAgain = -base;
                    int mixed = counter ^ ~negBaseAgain;
                    int carry = (counter & negBaseAgain) << 1;
                    int following = (xorPart ^ carry) + ((xorPart & carry) << 1);
                    flowParity = following % 128;
                    if (following % 2 == 0) {}
                    int junk2 = 2 % 2;
                    break;
                }
        }
        // End of data is an error here, unlike the usual InputStream contract of returning -1, so
        // callers never get -1 from this method.
        if (value == -1) {
            throw new EOFException();
        }
        int result = value;
        int counterAfter = flowCounter;
        // (a | b) * 2 - (a ^ b) equals a + b, so this is flowCounter + 11.
        int last = ((counterAfter ^ 0xb | counterAfter & 0xb) << 1) - (~(counterAfter & 0xb) & (counterAfter | 0xb));
        flowParity = last % 128;
        switch (last % 2 == 0 ? 69 : 22) {
            case 69:
                try {
                    int trap = 10 / 0;
                    return result;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                return result;
        }
    }

    /**
     * Reads the next byte from the underlying stream, returning -1 once the byte limit, if set, is used up.
     */
    private int readNext() throws IOException {
        try {
            int junk = 2 % 2;
            int parity = flowParity;
            // Twice the OR minus the XOR gives flowParity + 37.
            int next = ((parity | 0x25) << 1) - (parity ^ 0x25);
            flowCounter = next % 128;
            if (next % 2 != 0) {}
            // With no limit (-1), control skips straight to the source read.
            switch (remaining != -1 ? 1 : 0) {
                case 1:
                    {
                        int counter = flowCounter;
                        int mixed = counter ^ ~1;
                        // XOR plus twice the AND gives flowCounter + 1.
                        int limitNext = (~(counter & 1) & (counter | 1)) + ((counter & 1) << 1);
                        flowParity = limitNext % 128;
                        exhausted: {
                            switch (limitNext % 2 == 0 ? 44 : 46) {
                                case 46:
                                    // With nothing left, break exhausted jumps past the decrement
                                    // to the -1 return, so the source is not read.
                                    switch (remaining == 0 ? 8 : 73) {
                                        case 8:
                                            break exhausted;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    {
                                        int left = remaining;
                                        int nonZero;
                                        try {
                                            try {
                                                Class objectClass = Object.class;
                                                byte first = (byte) 0;
                                                byte second = (byte) first;
                                                ((Integer) objectClass.getMethod(decodeName(first, second, (byte) second), null).invoke(null, null))
                                                        .intValue();
                                                nonZero = left == 0 ? 0 : 1;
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
                                        switch (nonZero) {
                                            case 0:
                                                break exhausted;
                                            default:
                                                break;
                                        }
                                        break;
                                    }
                            }
                            // Reached only when remaining is above zero. It is decremented before
                            // the source is read, so an attempt counts against the limit even if
                            // the source then returns -1. For example, remaining 1 becomes 0 and
                            // one source byte is read; the next call returns -1 without touching
                            // the source.
                            int current = remaining;
                            int minusOne = -1;
                            int mixedLimit = current ^ ~minusOne;
                            int andPart = current & minusOne;
                            int orPart = current | minusOne;
                            // andPart is current and orPart is -1, so the sum gives current - 1;
                            // for example, 3 becomes 2.
                            remaining = (andPart ^ orPart) + ((andPart & orPart) << 1);
                            int decrementNext = flowCounter + 79;
                            flowParity = decrementNext % 128;
                            if (decrementNext % 2 == 0) {}
                            int junk2 = 2 % 2;
                            // This unlabeled break leaves the switch on remaining, not the labeled
                            // block, so control continues at the source read.
                            break;
                        }
                        // Reduces to flowParity + 46, and endFollowing then subtracts 1 from it.
                        int endNext = flowParity - ~-(0x2d & ~-1 | ~0 & ~45) - 1;
                        int endFollowing = (endNext ^ -1) + ((endNext & -1) << 1);
                        flowCounter = endFollowing % 128;
                        if (endFollowing % 2 != 0) {}
                        // Signals that the limit is spent; read() turns this into EOFException.
                        return -1;
                    }
                default:
                    break;
            }
            // Per InputStream.read(), this is 0..255, or -1 at the source's end.
            int read = source.read();
            int counterAfter = flowCounter;
            int step = -3;
            int last = (counterAfter & -step) + (counterAfter | -step);
            flowParity = last % 128;
            switch (last % 2 == 0 ? 1 : 0) {
                case 1:
                    try {
                        int trap = 86 / 0;
                        return read;
                    } catch (Throwable e) {
                        throw e;
                    }
                default:
                    return read;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Close underlying {@link InputStream}.
     *
     * @throws IOException if an underlying I/O error occurs.
     */
    @Override
    public void close() throws IOException {
        try {
            int junk = 2 % 2;
            int parity = flowParity;
            int base = -17;
            int negA = -base;
            int negB = -base;
            int mixed = parity ^ ~negB;
            // XOR plus twice the AND gives flowParity + 17.
            int next = (~(parity & negA) & (parity | negA)) - ~((parity & negB) << 1) - 1;
            flowCounter = next % 128;
            switch (next % 2 != 0 ? 0 : 1) {
                case 1:
                    // Only the source is closed; pushedBack and remaining keep their values.
                    source.close();
                    break;
                default:
                    source.close();
                    try {
                        try {
                            Class objectClass = Object.class;
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            ((Integer) objectClass.getMethod(decodeName(first, second, (byte) second), null).invoke(null, null)).intValue();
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
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds a name from the byte table, each byte derived from the previous one.
     */
    private static String decodeName(byte start, int base, short size) {
        // Produces 4 * size + 8 bytes. The first is 4 * start + 104, and each later byte is the
        // previous one plus the next nameTable entry plus 3. The result is turned into a String
        // through String(byte[], int) with a high byte of 0.
        int pos = 0;
        int index = 3 - 3 * base;
        byte[] table = nameTable;
        int last = 4 * size;
        last += 8;
        int value = 4 * start;
        value += 104;
        byte[] out = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        int emit;
        // Without a table, the loop starts in the add step, seeding previous with the last index
        // and delta with the starting table index.
        if (table == null) {
            previous = last;
            delta = index;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            // emit alternates between two steps: one pass stores a byte and the next computes the
            // following value, until the last position has been written.
            if (emit != 0) {
                out[pos] = (byte) value;
                index++;
                if (pos == last) {
                    return new String(out, 0);
                }
                previous = value;
                delta = table[index];
                pos++;
                emit = 0;
                continue;
            }
            value = previous + delta + 3;
            emit = 1;
        }
    }

    /**
     * Called once from the static initializer, so nameTable is ready before decodeName runs.
     */
    private static void initNameTable() {
        nameTable = new byte[]{};
        nameTableSeed = 78;
    }

    /**
     * Throws any {@link Throwable} without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so the original Throwable, checked or not, is
        // thrown without a throws clause. The RuntimeException return type only lets callers write
        // throw rethrow(e).
        throw (T) thrown;
    }
}
