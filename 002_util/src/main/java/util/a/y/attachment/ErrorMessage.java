/*
 * Carries an error report as an outgoing message. It holds a numeric code, a description, a stack
 * trace, an external reference and a string map, each given a fixed JSON key for Gson. Every
 * method also moves two static counters, STATE and LAST_RESULT, which stay within 0 to 127 and are
 * shared by all instances. The parity of the new value decides whether a getter returns plainly or
 * first raises an exception. Text such as the message type is decoded at call time from static
 * tables set in the static initializer.
 */
package util.a.y.attachment;

import com.welrotec.idp.mobile.oob.message.OobErrorMessage;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorMessage extends OutgoingMessage implements OobErrorMessage {
    private static char[] SCRAMBLE_CHARS;
    private static long SCRAMBLE_MASK;
    /**
     * Shared by all instances and threads without locking; methods chain it with LAST_RESULT, each
     * step adding a constant and reducing mod 128.
     */
    private static int STATE;
    private static int LAST_RESULT;
    private static byte[] KEY_BYTES;
    private static int KEY_OFFSET;
    @Expose
    @SerializedName("errorCode")
    private int errorCode;
    @Expose
    @SerializedName("errorDescription")
    private String errorDescription;
    @Expose
    @SerializedName("errorStackTrace")
    private String errorStackTrace;
    @Expose
    @SerializedName("externalRef")
    private String externalRef;
    @Expose
    @SerializedName("meta")
    protected Map<String, String> meta;

    static {
        initStatics();
        LAST_RESULT = 0;
        STATE = 1;
        ErrorMessage.SCRAMBLE_MASK = 5886578894115603581L;
        ErrorMessage.SCRAMBLE_CHARS = new char[]{};
    }

    /**
     * Stores each argument by reference; meta is not copied and may be null, which getMeta later
     * replaces.
     */
    public ErrorMessage(final int errorCode, final String errorDescription, final String errorStackTrace, final String externalRef, final Map<String, String> meta) {
        super();
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorStackTrace = errorStackTrace;
        this.externalRef = externalRef;
        this.meta = meta;
    }

    /**
     * Throws IllegalArgumentException for v below 1000 or from 1004 to 9999, so 1002 and 12000
     * pass while 999 and 5000 fail. A passing value still hits the NullPointerException when STATE
     * plus 117 is odd; with LAST_RESULT at 0, STATE is 111, 228 is even and the call returns.
     */
    static void ensureValid(final int v) {
        STATE = (LAST_RESULT + 111) % 128;
        if (v >= 1000) {
            LAST_RESULT = (STATE + 101) % 128;
            boolean valid = true;
            if (v > 1003) {
                LAST_RESULT = (STATE + 93) % 128;
                // values between 1004 and 9999 are rejected
                if (v < 10000) {
                    valid = false;
                }
            }
            if (valid) {
                final int next = STATE + 117;
                LAST_RESULT = next % 128;
                if (next % 2 != 0) {
                    // deliberately throws a NullPointerException
                    int length = ((Object[]) null).length;
                }
                return;
            }
        }
        throw new IllegalArgumentException(decodeString(36, '\0', 0).intern());
    }

    @Override
    public int getErrorCode() {
        final int next = LAST_RESULT + 105;
        STATE = next % 128;
        final int errorCode = this.errorCode;
        if (next % 2 == 0) {
            try {
                final Class<?> objectClass = Object.class;
                final byte b = (byte) 0;
                final byte b1 = (byte) b;
                // Looks up a no-argument method on Object under the eight-byte name that
                // decodeBytes builds from zero arguments, then invokes it with a null receiver.
                final Method method = objectClass.getMethod(decodeBytes(b, b1, (byte) b1), (Class<?>[]) null);
                ((Integer) method.invoke(null, (Object[]) null)).intValue();
            } catch (final Throwable throwable) {
                // Reflection wraps a failure of the invoked method, so its cause is rethrown when
                // present, otherwise the throwable itself, both unchecked.
                final Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(throwable);
            }
        }
        return errorCode;
    }

    @Override
    public String getErrorDescription() {
        STATE = (LAST_RESULT + 83) % 128;
        String errorDescription = this.errorDescription;
        LAST_RESULT = (STATE + 95) % 128;
        return errorDescription;
    }

    @Override
    public String getErrorStackTrace() {
        final int next = LAST_RESULT + 101;
        STATE = next % 128;
        String errorStackTrace = this.errorStackTrace;
        if (next % 2 == 0) {
            // deliberately throws a NullPointerException
            int length = ((Object[]) null).length;
        }
        LAST_RESULT = (STATE + 15) % 128;
        return errorStackTrace;
    }

    @Override
    public String getExternalRef() {
        LAST_RESULT = (STATE + 81) % 128;
        String externalRef = this.externalRef;
        STATE = (LAST_RESULT + 89) % 128;
        return externalRef;
    }

    @Override
    public String getMessageType() {
        LAST_RESULT = (STATE + 63) % 128;
        // Decoded again on each call and interned, so repeated calls return the same String
        // instance.
        final String value = decodeString(18, '\0', 36).intern();
        final int next = LAST_RESULT + 115;
        STATE = next % 128;
        if (next % 2 == 0) {
            // deliberately throws an ArithmeticException
            int fail = 3 / 0;
        }
        return value;
    }

    @Override
    public String getMessageMIMEType() {
        final int v = LAST_RESULT + 37;
        LAST_RESULT = v % 128;
        String decodeString;
        // Odd LAST_RESULT plus 37 decodes 6 chars at offset 58, even decodes 49 chars at offset
        // 54.
        if (v % 2 != 0) {
            decodeString = decodeString(6, '\0', 58).intern();
        } else {
            decodeString = decodeString(49, '\0', 54).intern();
        }

        final int v1 = LAST_RESULT + 21;
        STATE = v1 % 128;
        if (v1 % 2 == 0) {
            // deliberately throws an ArithmeticException
            int fail = 13 / 0;
        }
        return decodeString;
    }

    @Override
    public Map<String, String> getMeta() {
        LAST_RESULT = (STATE + 55) % 128;
        // Keeps the created map, so entries callers add are seen by later calls and by
        // serialization.
        if (this.meta == null) {
            this.meta = new HashMap<>();
            STATE = (LAST_RESULT + 91) % 128;
        }
        final Map<String, String> meta = this.meta;
        final int v1 = LAST_RESULT + 19;
        STATE = v1 % 128;
        if (v1 % 2 == 0) {
            // deliberately throws an ArithmeticException
            int fail = 3 / 0;
        }
        return meta;
    }

    @Override
    public void wipe() {
        STATE = (LAST_RESULT + 119) % 128;
    }

    // XOR-decodes n chars of SCRAMBLE_CHARS starting at n2; the start index depends on the state parity
    private static String decodeString(final int n, final char c, final int n2) {
        final int next = STATE + 17;
        LAST_RESULT = next % 128;
        final char[] chars = new char[n];
        // When STATE plus 17 is odd the loop starts at 1, leaving chars[0] as the zero char.
        int v = next % 2 != 0 ? 1 : 0;
        while (v < n) {
            STATE = (LAST_RESULT + 71) % 128;
            // Each char XORs the table char with v times the mask, cut to 16 bits, and with c; at
            // v 0 the mask term vanishes.
            chars[v] = (char) (ErrorMessage.SCRAMBLE_CHARS[n2 + v] ^ v * ErrorMessage.SCRAMBLE_MASK ^ c);
            v++;
        }
        return new String(chars);
    }

    // builds a string of 2 * n2 + 8 bytes, each byte derived from the previous one and KEY_BYTES
    private static String decodeBytes(final short n, final byte b, final int n2) {
        // With n, b and n2 all 0, as getErrorCode passes, the result has 8 bytes, the first 104,
        // and each later byte is the previous minus KEY_BYTES[4], [5] and so on, plus 3.
        int n3 = 4 - 2 * n;
        int n5 = 2 * b;
        n5 += 104;
        int n4 = 0;
        final byte[] key = ErrorMessage.KEY_BYTES;
        int n6 = 2 * n2;
        n6 += 8;
        final byte[] array = new byte[n6];
        n6--;
        int previous = 0;
        int keyByte = 0;
        boolean write;
        if (key == null) {
            previous = n6;
            keyByte = n5;
            write = false;
        } else {
            write = true;
        }
        while (true) {
            if (write) {
                array[n4] = (byte) n5;
                if (n4++ == n6) {
                    // The hibyte constructor with 0 turns each byte into a char equal to its
                    // unsigned value.
                    return new String(array, 0);
                }
                previous = n5;
                keyByte = key[n3];
                write = false;
                continue;
            }
            n3++;
            n5 = previous - keyByte + 3;
            write = true;
        }
    }

    private static void initStatics() {
        ErrorMessage.KEY_BYTES = new byte[]{};
        ErrorMessage.KEY_OFFSET = 54;
    }

    // rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The unchecked cast is erased, so the throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(x).
        throw (T) thrown;
    }
}
