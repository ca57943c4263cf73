/*
 * Reads a bit vector as a retry record, keeps a history of records with a running attempt total,
 * and maps the current record's value to one of four fixed delays. The load method skips two,
 * delegates to the superclass, resets the index to two, resolves a class reflectively for logging,
 * then checks lengths before passing the vector to the last history record. The static initializer
 * sets the table and key before any instance field initializer calls findRule.
 */
package util.a.y.text;

import java.util.ArrayList;

import util.app.error.CodedException;
import util.codec3.DebugLog;
import util.core.codec.text.CharCipher;

class RetryBackoff extends Tokenizer {
    /**
     * Indexed 0 to 3 by nextDelay, so index 2 yields 30.
     */
    private static final int[] delays = new int[]{2, 10, 30, 60};
    /**
     * The constructor also adds this record to history, so addEntry updates it while it is the
     * last entry.
     */
    private Record current = new Record(-1, 2, findRule("")
            .intern(), -1, delays);
    /**
     * Sum of each applied record's index, exposed through count.
     */
    private int attempts = 0;
    private ArrayList<Record> history = new ArrayList<>();
    private static long key;
    private static byte[] table;

    static {
        initByteTable();
        initKey2();
    }

    public RetryBackoff() {
        this.maxSize = 6;
        this.history.add(this.current);
    }

    @Override
    protected int count() {
        return attempts;
    }

    @Override
    public void load(BitVector bitVector, boolean checkCRC) throws CodedException {
        // Paired with setIndex(2) below, so the superclass load and the later checks start from
        // different positions.
        skip(2);
        try {
            super.load(bitVector, checkCRC);
        } catch (CodedException unused) {
            // Any superclass failure is replaced by code 1, and the original exception is dropped.
            throw new CodedException(1, findRule("").intern());
        }
        setIndex(2);
        Class<?> ownerClass;
        try {
            // The method name is decoded from the byte table and invoked reflectively on this instance.
            byte first = table[4];
            ownerClass = (Class<?>) Object.class.getMethod(decodeBytes(first, (byte) (first + 1), table[4]), (Class<?>[]) null)
                    .invoke(this, (Object[]) null);
        } catch (Throwable th) {
            // Unwraps a reflective wrapper's cause and throws it unwrapped through rethrow.
            Throwable cause = th.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(th);
        }
        DebugLog.logWithTag(false, ownerClass, findRule("").intern() + bitVector.toString());
        // Accepted only when chksum2 differs from the full length and equals the length minus
        // getCode; for example, length 40 with code 8 accepts 32.
        int chksum2 = initKeyBytes() + super.count();
        int chksum = bitVector.getLength() - getCode();
        if (chksum2 != bitVector.getLength() && chksum2 == chksum) {
            addEntry(chksum2, bitVector);
            return;
        }
        throw new CodedException(1, findRule("").intern() + bitVector.getLength()
                + findRule("").intern() + chksum2
                + findRule("").intern() + chksum);
    }

    /**
     * History is never empty, since the constructor adds current.
     */
    private void addEntry(int address, BitVector fullToken) throws CodedException {
        Record parsed = this.history.get(this.history.size() - 1);
        parsed.kind = address;
        parsed.apply(fullToken);
        this.attempts = this.attempts + parsed.index;
    }

    private int findIndex(String candidate) {
        // Any other candidate gives -1, which nextDelay rejects.
        if (!candidate.equalsIgnoreCase(findRule("").intern())) {
            return -1;
        }
        return this.current.getValue();
    }

    public int nextDelay() throws CodedException {
        int index = findIndex(findRule("").intern());
        // A value of 4 or more, or a negative one, throws code 1.
        if (index >= 0 && index <= 3) {
            return delays[index];
        }
        throw new CodedException(1, findRule("").intern());
    }

    // Decrypts an obfuscated string literal; the first four chars of the decrypted buffer serve as the XOR key.
    private static String findRule(String uncertain) {
        char[] c = uncertain != null ? uncertain.toCharArray() : null;
        char[] dec = CharCipher.decode(key, c);
        for (int i = 4; i < dec.length; i++) {
            // Each char from index 4 on is XORed with one of the first four chars, cycling, and
            // with (i - 4) * key truncated to a char.
            dec[i] = (char) (dec[i] ^ dec[i % 4] ^ (i - 4) * key);
        }
        return new String(dec, 4, dec.length - 4);
    }

    static void initKey2() {
        key = 7130076458405375916L;
    }

    // Builds a name from the byte table, each byte derived from the previous one plus a table delta.
    private static String decodeBytes(int offset, int encoded, int size) {
        int value = offset + 103;
        byte[] source = table;
        int index = -1;
        // A size of 1 gives length 4, and an encoded value of 1 gives cursor 4.
        int length = 8 - 4 * size;
        int cursor = 11 - 7 * encoded;
        byte[] bArr = new byte[length];
        int last = length - 1;
        if (source == null) {
            value = value + last - 2;
            cursor++;
        }
        while (true) {
            index++;
            bArr[index] = (byte) value;
            if (index == last) {
                // This constructor uses a high byte of zero, so each byte becomes a char from 0 to
                // 255.
                return new String(bArr, 0);
            }
            value = value + source[cursor] - 2;
            cursor++;
        }
    }

    private static void initByteTable() {
        table = new byte[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
