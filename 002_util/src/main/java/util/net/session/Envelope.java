/*
 * Carries one request's endpoint mode, client configuration, optional payload, data bytes and a
 * map of named byte entries, with getters and setters over them. The constructors fix mode, config
 * and optionally payload, while data and entries stay null until their setters run. Accessors also
 * advance two static ints shared by every instance, each kept in 0..127. refreshTimestamp records
 * the current Unix time in seconds, and getLabel builds its string with a static decoder over a
 * char table.
 */
package util.net.session;

import java.util.Map;
import util.security.PinnedClient;

// Holds a request's endpoint mode, client configuration, payload, data and extra entries,
// and stamps the current time in seconds when asked.
final class Envelope {
    /**
     * Unix seconds from the last refreshTimestamp call; stays 0 until that method runs.
     */
    private long timestamp;
    private byte[] payload;
    private byte[] data;
    private Endpoint mode;
    /**
     * Holds the caller's map reference as given, so later changes to that map show up here.
     */
    private Map<String, byte[]> entries;
    private PinnedClient config;
    /**
     * Source characters for decode; each call copies the slice selected by its start and length
     * parameters.
     */
    private static char[] decodeTable;
    /**
     * Static counters shared by all instances; accessors overwrite them with a sum reduced modulo
     * 128, so each stays in 0..127 once updated.
     */
    private static int stateCounter = 0;
    private static int stateFlag = 1;

    /**
     * Leaves payload null; the three-argument form is for requests that carry a body.
     */
    public Envelope(final Endpoint mode, final PinnedClient config) {
        this.mode = mode;
        this.config = config;
    }

    public Envelope(final Endpoint mode, final PinnedClient config, final byte[] payload) {
        this.mode = mode;
        this.payload = payload;
        this.config = config;
    }

    /**
     * Returns the API key of the configuration given at construction; a null config throws
     * NullPointerException here.
     */
    public String getName() {
        int padding = 2 % 2;
        // Example: with stateFlag 1, n is 114, so stateCounter becomes 114 and the even branch
        // reads the key.
        int n = stateFlag + 113;
        stateCounter = n % 128;
        String s;
        if (n % 2 == 0) {
            s = this.config.getApiKey();
        }
        else {
            s = this.config.getApiKey();
            int trap = ((Object[]) null).length;
        }
        int n2 = stateFlag + 49;
        stateCounter = n2 % 128;
        if (n2 % 2 != 0) {
        }
        return s;
    }

    /**
     * Returns the stored array itself, not a copy, and null until setData has run.
     */
    public byte[] getData() {
        int padding = 2 % 2;
        int n = stateFlag + 27;
        stateCounter = n % 128;
        byte[] array;
        if (n % 2 != 0) {
            array = this.data;
            int trap = ((Object[]) null).length;
        }
        else {
            array = this.data;
        }
        return array;
    }

    public void setData(final byte[] data) {
        int padding = 2 % 2;
        int n = stateFlag + 59;
        stateCounter = n % 128;
        if (n % 2 != 0) {
        }
        // Stores the reference as given, so a caller that keeps the array and edits it changes
        // this envelope's data.
        this.data = data;
        int n2 = stateFlag + 35;
        stateCounter = n2 % 128;
        if (n2 % 2 != 0) {
        }
    }

    public void setEntries(final Map<String, byte[]> entries) {
        int padding = 2 % 2;
        int n = stateFlag + 79;
        stateCounter = n % 128;
        if (n % 2 != 0) {
            this.entries = entries;
            int trap = ((Object[]) null).length;
        }
        else {
            this.entries = entries;
        }
    }

    public final Map<String, byte[]> getEntries() {
        int padding = 2 % 2;
        int n = stateFlag + 109;
        stateCounter = n % 128;
        Map<String, byte[]> entries;
        if (n % 2 == 0) {
            entries = this.entries;
        }
        else {
            entries = this.entries;
            int trap = 65 / 0;
        }
        return entries;
    }

    public long refreshTimestamp() {
        int padding = 2 % 2;
        int n = stateFlag + 51;
        stateCounter = n % 128;
        if (n % 2 != 0) {
        }
        // Integer division drops the milliseconds, so calls within the same second return equal
        // values.
        this.timestamp = System.currentTimeMillis() / 1000L;
        final long timestamp = this.timestamp;
        // This method writes stateCounter from stateFlag and then stateFlag from stateCounter, so
        // the two values chain across calls.
        int n2 = stateCounter + 103;
        stateFlag = n2 % 128;
        if (n2 % 2 == 0) {
        }
        return timestamp;
    }

    public byte[] getPayload() {
        int padding = 2 % 2;
        int n = stateFlag + 29;
        stateCounter = n % 128;
        if (n % 2 != 0) {
        }
        final byte[] result = this.payload;
        int n2 = stateCounter + 53;
        stateFlag = n2 % 128;
        if (n2 % 2 == 0) {
        }
        return result;
    }

    public Endpoint getMode() {
        int padding = 2 % 2;
        int n = stateCounter + 15;
        stateFlag = n % 128;
        Endpoint mode;
        if (n % 2 == 0) {
            mode = this.mode;
            int trap = ((Object[]) null).length;
        }
        else {
            mode = this.mode;
        }
        int n2 = stateFlag + 37;
        stateCounter = n2 % 128;
        if (n2 % 2 != 0) {
        }
        return mode;
    }

    public String getLabel() {
        int padding = 2 % 2;
        int n = stateCounter + 37;
        stateFlag = n % 128;
        String s;
        if (n % 2 == 0) {
            // Interning means repeated calls return the same String instance for an equal label.
            s = decode("", false, new int[0]).intern();
        }
        else {
            s = decode("", false, new int[0]).intern();
        }
        int n2 = stateCounter + 53;
        stateFlag = n2 % 128;
        if (n2 % 2 == 0) {
        }
        return s;
    }

    public PinnedClient getConfig() {
        int padding = 2 % 2;
        int n = stateFlag + 47;
        stateCounter = n % 128;
        if (n % 2 != 0) {
        }
        final PinnedClient config = this.config;
        int n2 = stateFlag + 115;
        stateCounter = n2 % 128;
        if (n2 % 2 != 0) {
        }
        return config;
    }

    // Rebuilds a string from a slice of the char table: bit-driven doubling, rotation, reversal and subtraction.
    private static String decode(final String s, final boolean direction, final int[] array) {
        try {
            Object o = s;
            int padding = 2 % 2;
            int n = stateCounter + 107;
            stateFlag = n % 128;
            if (n % 2 == 0) {
            }
            if (o != null) {
                int n2 = stateFlag + 39;
                stateCounter = n2 % 128;
                if (n2 % 2 != 0) {
                }
                o = ((String) o).getBytes("");
            }
            final byte[] bits = (byte[]) o;
            // The int array supplies four parameters: table start, slice length, a value
            // subtracted from every char, and a left-rotation count; it needs at least four
            // elements.
            final int start = array[0];
            final int length = array[1];
            final int subtract = array[2];
            final int shift = array[3];
            final char[] table = Envelope.decodeTable;
            char[] chars = new char[length];
            // start plus length must fit inside the table, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, start, chars, 0, length);
            if (bits != null) {
                int n3 = stateCounter + 53;
                stateFlag = n3 % 128;
                final char[] decoded = new char[length];
                char previous = '\0';
                // Each output char is the input doubled, plus one when the matching byte is 1,
                // minus the previous output; e.g. 'a' (97) with bit 1 and previous 0 gives 195,
                // then 'b' (98) with bit 0 gives 196 minus 195, which is 1.
                for (int i = 0; i < length; i++) {
                    if (bits[i] == 1) {
                        decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                    }
                    else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
                chars = decoded;
                int n4 = stateCounter + 75;
                stateFlag = n4 % 128;
                if (n4 % 2 == 0) {
                    int filler = 4 * 4;
                }
                else {
                    int filler = 2 % 2;
                }
            }
            if (shift > 0) {
                int n5 = stateCounter + 119;
                stateFlag = n5 % 128;
                if (n5 % 2 == 0) {
                }
                final char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                // Rotates left by shift: length 5 and shift 2 turn abcde into cdeab; shift may not
                // exceed length.
                System.arraycopy(copy, 0, chars, length - shift, shift);
                System.arraycopy(copy, shift, chars, 0, length - shift);
            }
            if (direction) {
                final char[] reversed = new char[length];
                for (int i = 0; i < length; ++i) {
                    reversed[i] = chars[length - i - 1];
                }
                chars = reversed;
                int padding2 = 2 % 2;
            }
            // Char arithmetic wraps modulo 65536, so a char smaller than the subtracted value
            // wraps to a high code point.
            if (subtract > 0) {
                for (int i = 0; i < length; ++i) {
                    chars[i] -= array[2];
                    int padding3 = 2 % 2;
                }
            }
            return new String(chars);
        }
        catch (Throwable undeclared) {
            // Rethrows any failure, checked ones included, without wrapping it.
            throw rethrow(undeclared);
        }
    }

    /**
     * Casting to the inferred type lets a checked Throwable escape without a throws clause; the
     * method never returns, and its return type only allows callers to write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        Envelope.decodeTable = new char[0];
    }
}
