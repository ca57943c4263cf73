/*
 * Builds a provider whose three identifier strings are decoded at construction time from static
 * tables and handed to ProviderBase. decode reads the length and character deltas from byteData,
 * or from shortData when byteData is null, and sums them into characters. It turns the builder
 * into a String by a reflective call whose method name comes from methodName and the table array.
 * The static initializer must fill every table and key before any constructor runs, and decode
 * rethrows any failure unchecked through rethrow.
 */
package util.keys.provider;

/**
 * Provider whose three identifiers are decoded from the class tables when it
 * is constructed.
 */
public class CipherProvider extends ProviderBase {

    /**
     * Builds up a new <code>CipherProvider</code>.
     */
    public CipherProvider() {
        // The decoded strings are passed in ProviderBase order: repository id, key id, pair key
        // id.
        super(decode((byte) 0, -102, (short) -114, -288914577, -600393976).intern(),
                decode((byte) 0, -102, (short) 76, -288914574, -600393941).intern(),
                decode((byte) 0, -102, (short) 20, -288914562, -600393928).intern());
    }

    /**
     * Decodes a string from the byte table, or from the short table when no
     * byte table is present.
     */
    private static String decode(byte xorKey, int lengthSeed, short charSeed, int tableIndex, int firstChar) {
        try {
            StringBuilder builder = new StringBuilder();

            // With lengthSeed -102 and shift 101 the length is -1, so all three calls take the
            // length from the table.
            int length = lengthSeed + shift;
            boolean lengthInTable = length == -1;

            // a length of -1 means the real length is stored in the table
            if (lengthInTable) {
                if (byteData != null) {
                    length = (byte) (byteData[tableIndex + offset] + shift);
                } else {
                    length = (short) (shortData[tableIndex + offset] + shift);
                }
            }

            if (length > 0) {
                // Deltas are read backwards from the record's end; the extra 1 skips the slot
                // holding the length.
                int position = tableIndex + length - 2 + offset + (lengthInTable ? 1 : 0);
                char c = (char) (firstChar + charKey);
                builder.append(c);
                for (int i = 1; i < length; i++) {
                    if (byteData != null) {
                        // Each character is the previous one plus a masked delta, so one wrong
                        // entry shifts every later character.
                        c += (byte) (byteData[position--] + charSeed) ^ xorKey;
                    } else {
                        c += (short) (shortData[position--] + charSeed) ^ xorKey;
                    }
                    builder.append(c);
                }
            }

            try {
                byte zero = (byte) 0;
                return (String) Object.class.getMethod(methodName(zero, zero, zero), null).invoke(builder, null);
            } catch (Throwable e) {
                // Reflection wraps failures thrown by the invoked method, so the cause is thrown
                // instead of the wrapper.
                Throwable cause = e.getCause();

                if (cause != null) {
                    throw cause;
                }

                throw e;
            }
        } catch (Throwable e) {
            // rethrow always throws; the throw keyword only satisfies the compiler.
            throw rethrow(e);
        }
    }

    private static byte[] byteData;
    private static short[] shortData;

    private static int offset;
    private static int shift;

    static {
        // decode reads these fields, so they must be set before any constructor call.
        initTable();
        byteData = new byte[]{};
        charKey = 600394042;
        shift = 101;
        offset = 288914577;
    }

    /**
     * Builds the name of the method used to turn the decoded characters into
     * a string, each byte derived from the previous one and the table.
     */
    private static String methodName(short tableStart, byte valueSeed, short lengthSeed) {
        // With zero arguments the result is 8 bytes: 116 first, then each value is the previous
        // minus table[4], table[5] and so on, plus 2.
        int last = 4 * lengthSeed + 8;
        int value = 116 - 2 * valueSeed;
        byte[] data = table;
        int index = 0;
        int tableIndex = 4 - 2 * tableStart;
        byte[] result = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean write;
        if (data == null) {
            previous = last;
            delta = tableIndex;
            write = false;
        } else {
            write = true;
        }
        while (true) {
            if (write) {
                result[index] = (byte) value;
                if (index == last) {
                    // The byte-array-plus-high-byte String constructor gives each char the byte
                    // value with a high byte of 0.
                    return new String(result, 0);
                }
                previous = value;
                delta = data[tableIndex];
                index++;
                write = false;
                continue;
            }
            tableIndex++;
            value = previous - delta + 2;
            write = true;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets checked exceptions leave without a throws clause.
        throw (T) thrown;
    }

    private static void initTable() {
        table = new byte[]{};
        marker = 157;
    }

    private static int charKey;
    private static byte[] table;
    private static int marker;
}
