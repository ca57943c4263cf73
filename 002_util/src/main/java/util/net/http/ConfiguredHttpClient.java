/*
 * Extends the Apache DefaultHttpClient so that each client built by HttpClientFactory sends its
 * requests through the factory's shared main-thread guard. Each client also gets a context that
 * already holds its auth schemes, cookie specs and credentials provider. The context attribute
 * keys are rebuilt at run time by decodeKey from static tables. decodeKey gets its final String by
 * reflectively calling a method whose name decodeName rebuilds from nameBytes. The static counters
 * clientCounter and clientState are read and rewritten mod 128 by the processor, context and key
 * methods, so all instances and threads share them.
 */
package util.net.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;

final class ConfiguredHttpClient extends DefaultHttpClient {
    /**
     * Added to the index a caller passes to decodeKey to find where that key's entries start; the
     * three createHttpContext calls land at slot offsets 0, 24 and 48.
     */
    private static int keyIndexBase;
    /**
     * Added to decodeKey's length code; a sum of -1 tells decodeKey to read the real length from
     * the table instead.
     */
    private static int keyLengthBias;
    /**
     * Added to decodeKey's first-character argument to give the first character of the key.
     */
    private static int keyCharBase;
    /**
     * Difference tables for decodeKey; keyBytes is read whenever it is non-null, and keyShorts is
     * read otherwise.
     */
    private static byte[] keyBytes;
    private static short[] keyShorts;
    /**
     * Counters shared with decodeKey and the overrides below; each update keeps them in 0..127 by
     * taking the value mod 128.
     */
    private static int clientCounter;
    private static int clientState;
    /**
     * Delta table read by decodeName, one entry for each output byte after the first.
     */
    private static byte[] nameBytes;
    private static int nameSeed;

    static {
        // Runs first so that nameBytes is ready before any decodeName call.
        initNameTable();
        clientCounter = 0;
        clientState = 1;
        keyBytes = new byte[]{};
        keyLengthBias = 97;
        keyIndexBase = 124978717;
        keyCharBase = -1219797381;
    }

    /**
     * Hands the manager and params straight to DefaultHttpClient; the factory passes a
     * ThreadSafeClientConnManager and the same params it used for the scheme registry.
     */
    ConfiguredHttpClient(ClientConnectionManager connectionManager, HttpParams params) {
        super(connectionManager, params);
    }

    /**
     * Called by DefaultHttpClient when it builds its processor; keeps the default interceptor
     * chain and appends the shared guard at the end, so the guard runs after the standard request
     * interceptors.
     */
    @Override
    protected BasicHttpProcessor createHttpProcessor() {
        int unused = 2 % 2;
        // next is clientState + 95; for example, clientState 1 gives 96, which is then stored as
        // clientCounter.
        int next = clientState + 95;
        clientCounter = next % 128;
        if (next % 2 != 0) {}
        BasicHttpProcessor processor = super.createHttpProcessor();
        processor.addRequestInterceptor(HttpClientFactory.getMainThreadGuard());
        int state = clientState;
        // (s ^ 13) + ((s & 13) << 1) equals s + 13, because XOR adds without carries and the
        // doubled AND restores them; with clientState 1 this is 12 + 2 = 14.
        int mixed = (state ^ 0xd) + ((state & 0xd) << 1);
        clientCounter = mixed % 128;
        if (mixed % 2 != 0) {}
        return processor;
    }

    /**
     * Each execution that has no context of its own gets one from here, holding this client's auth
     * schemes, cookie specs and credentials provider under keys from decodeKey; intern() returns
     * the canonical String instance for each key.
     */
    protected HttpContext createHttpContext() {
        int unused = 2 % 2;
        HttpContext context = new BasicHttpContext();
        context.setAttribute(decodeKey(-124978717, (byte) 0, (short) -92, 1219797485, -98).intern(), getAuthSchemes());
        context.setAttribute(decodeKey(-124978693, (byte) 0, (short) -64, 1219797485, -98).intern(), getCookieSpecs());
        context.setAttribute(decodeKey(-124978669, (byte) 0, (short) -13, 1219797485, -98).intern(), getCredentialsProvider());
        // ~51 is -52, so next is clientCounter + 51; clientCounter 0 gives 51, which is odd and
        // takes the plain return.
        int next = clientCounter - ~-(-51) - 1;
        clientState = next % 128;
        switch (next % 2 == 0 ? 86 : 90) {
            case 90:
                return context;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return context;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }

    // Decodes an attribute key from the key tables.
    private static String decodeKey(int index, byte mask, short bias, int first, int lengthCode) {
        // Any failure, reflective ones included, leaves through the outer catch and sneakyThrow,
        // so callers get the original exception unchecked; the slot start is the caller's index
        // plus keyIndexBase.
        try {
            int unused = 2 % 2;
            int position = index;
            byte xorMask = mask;
            short addend = bias;
            int firstChar = first;
            int lengthValue = lengthCode;
            StringBuilder builder = new StringBuilder();
            int length;
            int fromTable;
            // A length code that sums with keyLengthBias to -1 means the length is stored in the
            // table. Each createHttpContext call passes -98, and -98 + 97 is -1, so all three
            // calls take this path.
            if ((length = lengthValue + keyLengthBias) == -1) {
                fromTable = 1;
                int step = clientState + 119;
                clientCounter = step % 128;
                if (step % 2 != 0) {
                    int junk = 4 - 4;
                } else {
                    int junk = 2 % 2;
                }
            } else {
                fromTable = 0;
            }
            int tableFlag = fromTable;
            if (fromTable != 0) {
                // keyBytes is set in the static block, so the byte table supplies the length here:
                // the entry at the slot start plus keyLengthBias.
                switch (keyBytes != null ? 24 : 79) {
                    case 79:
                        {
                            length = (short) (keyShorts[position + keyIndexBase] + keyLengthBias);
                            int step = clientState + 29;
                            clientCounter = step % 128;
                            if (step % 2 != 0) {
                                int junk = 2 + 4;
                                break;
                            }
                            int junk = 2 % 2;
                            break;
                        }
                    default:
                        {
                            int step = clientState + 115;
                            clientCounter = step % 128;
                            switch (step % 2 != 0 ? 64 : 19) {
                                case 19:
                                    length = (byte) (keyBytes[position + keyIndexBase] + keyLengthBias);
                                    break;
                                default:
                                    length = (byte) (keyBytes[position * keyIndexBase] * keyLengthBias);
                                    break;
                            }
                            break;
                        }
                }
            }
            // A length of zero or less gives an empty key.
            if (length > 0) {
                // When the length came from the table, the cursor starts one entry later, so the
                // slot's first entry (the length) is never read as a difference. For example, with
                // length 5 the cursor reads slot+4 down to slot+1.
                int cursor = position + length - 2 + keyIndexBase + (tableFlag != 0 ? 1 : 0);
                byte xorValue = xorMask;
                // The first character comes from the caller's value rather than the table, so the
                // loop adds length - 1 more.
                char current = (char) (firstChar + keyCharBase);
                builder.append(current);
                int junk = 2 % 2;
                // Each character is the previous one plus (entry + addend) XOR mask, so the table
                // stores differences and the cursor walks backwards through the slot.
                for (int i = 1; i < length; i++) {
                    int step = clientState + 59;
                    clientCounter = step % 128;
                    appendNext: {
                        useShorts: {
                            switch (step % 2 != 0 ? 0 : 1) {
                                case 0:
                                    {
                                        byte[] table = keyBytes;
                                        try {
                                            int trap = 74 / 0;
                                            if (table != null) {
                                                break;
                                            }
                                            break useShorts;
                                        } catch (Throwable e) {
                                            throw e;
                                        }
                                    }
                                default:
                                    if (keyBytes != null) {
                                        break;
                                    }
                                    break useShorts;
                            }
                            current += (byte) (keyBytes[cursor--] + addend) ^ xorValue;
                            break appendNext;
                        }
                        current += (short) (keyShorts[cursor--] + addend) ^ xorValue;
                    }
                    builder.append(current);
                }
            }
            String result;
            try {
                Class objectClass = Object.class;
                byte zero = (byte) 0;
                byte zeroCopy = (byte) zero;
                // The key text comes from reflectively calling, on the builder, a no-argument
                // method that is looked up on Object under the name from decodeName; the result is
                // cast to String.
                result = (String) objectClass.getMethod(decodeName(zero, zeroCopy, (byte) zeroCopy), null).invoke(builder, null);
            } catch (Throwable e) {
                // Method.invoke wraps the target's exception in InvocationTargetException; the
                // cause is rethrown so that callers see the original error.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int step = clientCounter + 47;
            clientState = step % 128;
            if (step % 2 == 0) {}
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Decodes the name of the method invoked on the builder.
    private static String decodeName(short cursorSeed, short lengthSeed, short valueSeed) {
        // The start value is 4 * valueSeed + 116 and the output is 3 * lengthSeed + 8 bytes long.
        // The cursor starts at 3 - 4 * cursorSeed and is stepped before each read, so the first
        // delta comes from nameBytes[4 - 4 * cursorSeed].
        int value = 4 * valueSeed;
        value += 116;
        int end = 3 * lengthSeed;
        end += 8;
        int position = 0;
        int cursor = 3 - 4 * cursorSeed;
        byte[] table = nameBytes;
        byte[] output = new byte[end];
        // end becomes the last index, so the loop returns right after writing it.
        end--;
        int previous = 0;
        int delta = 0;
        int writing;
        // With no table, the first pass turns value into cursor - value + 2 before writing; with a
        // table, the seed value is written as it is.
        if (table == null) {
            previous = cursor;
            delta = value;
            writing = 0;
        } else {
            writing = 1;
        }
        // Alternates two steps: write the current value and fetch the next delta, then form the
        // next value as previous - delta + 2. For example, previous 100 with delta 5 gives 97.
        while (true) {
            if (writing != 0) {
                cursor++;
                output[position] = (byte) value;
                if (position == end) {
                    // new String(bytes, 0) is the hibyte constructor: each char is the byte's
                    // unsigned value, a one-to-one Latin-1 mapping.
                    return new String(output, 0);
                }
                previous = value;
                position++;
                delta = table[cursor];
                writing = 0;
                continue;
            }
            value = previous + -delta + 2;
            writing = 1;
        }
    }

    private static void initNameTable() {
        nameBytes = new byte[]{};
        nameSeed = 10;
    }

    /**
     * The cast to T is erased, so this rethrows any Throwable, checked ones included, without
     * declaring it; the RuntimeException return type only lets callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
