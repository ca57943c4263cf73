/*
 * Describes the message dialog primitive: its type is always MD, its description is a decoded
 * prefix joined to the inherited description, and it serializes only empty data. The static fields
 * callIndex and callState are shared by every method, each of which adds a constant to one and
 * stores the result modulo 128 in the other. The parity of that step decides whether a reflective
 * call runs before the result is returned. Any throwable on these paths reaches the caller
 * unchanged through rethrow.
 */
package util.dsformat;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsDataFormatException;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.MessageDialogPrimitive;
import util.dsformatting.BasePrimitive;

/**
 * Message dialog primitive of the DS data formatting.
 */
public class MessageDialog extends BasePrimitive implements MessageDialogPrimitive {
    private static long xorKey;
    private static int callIndex;
    private static int callState;
    private static byte[] stringTable;
    private static int seedByte;

    static {
        // The string table and seed are filled in before the counters and key are set.
        initStatics();
        callIndex = 0;
        callState = 1;
        xorKey = 7613593604560370148L;
    }

    /**
     * Tag and description are handled entirely by BasePrimitive.
     */
    public MessageDialog(int tag, String description) {
        super(tag, description);
    }

    @Override
    public Primitive.PrimitiveType getType() {
        try {
            // With the initial callIndex of 0, step is 77 and callState becomes 77.
            int step = callIndex + 77;
            callState = step % 128;
            if (step % 2 == 0) {}
            Primitive.PrimitiveType type = Primitive.PrimitiveType.MD;
            // From callIndex 0 this gives 55, which is odd, so the reflective branch is skipped
            // and MD is returned directly.
            step = callIndex + 55;
            callState = step % 128;
            if (step % 2 == 0) {
                // reflective call on a name decoded from the string table; failures are rethrown
                try {
                    ((Integer) Object.class.getMethod(decodeMethodName((byte) 0, (byte) 0, (byte) -1), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable e) {
                    // Reflective invoke wraps the invoked method's exception, so its cause is
                    // thrown instead of the wrapper when one exists.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return type;
        } catch (Throwable thrown) {
            // Lets checked throwables leave a method that declares none.
            throw rethrow(thrown);
        }
    }

    @Override
    public String getDescription() {
        try {
            // The decoded prefix is interned and placed before the description held by
            // BasePrimitive.
            String str = decodeString4("").intern() + super.getDescription();
            // From callIndex 0 the step is 1, which is odd, so the string is returned without the
            // reflective call.
            int step = callIndex + 1;
            callState = step % 128;
            if (step % 2 == 0) {
                // reflective call on a name decoded from the string table; failures are rethrown
                try {
                    ((Integer) Object.class.getMethod(decodeMethodName((byte) 0, (byte) 0, (byte) -1), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return str;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final byte[] toBytes(SecureString ds) {
        try {
            // With the initial callState of 1, step is 76 and callIndex becomes 76.
            int step = callState + 75;
            callIndex = step % 128;
            if (step % 2 != 0) {}
            // Any non-empty input is rejected with DsDataFormatException, so only empty data
            // reaches withLengthPrefix.
            if (ds.toByteArray().length != 0) {
                throw new DsDataFormatException(decodeString4("").intern());
            }
            byte[] bytes = withLengthPrefix(ds.toByteArray());
            step = callIndex + 81;
            callState = step % 128;
            // Continuing from callIndex 76, step is 157, which is odd, so the bytes are returned
            // at once.
            if (step % 2 != 0) {
                return bytes;
            }
            // reflective call on a name decoded from the string table; failures are rethrown
            try {
                ((Integer) Object.class.getMethod(decodeMethodName((byte) 0, (byte) 0, (byte) -1), (Class<?>[]) null)
                        .invoke(null, (Object[]) null)).intValue();
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            return bytes;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String decodeString4(String str) {
        Object value = str;
        int step = callIndex + 111;
        callState = step % 128;
        if (step % 2 == 0) {}
        if (value != null) {
            value = ((String) value).toCharArray();
        }
        char[] array = (char[]) value;
        // first char is the key for the remaining chars
        char key = array[0];
        char[] output = new char[array.length - 1];
        for (int i = 1; i < array.length; i++) {
            // Each char is XORed with its position times the key and with xorKey, and only the low
            // 16 bits are kept. For example, at i = 2 the mask is 2 * key ^ xorKey.
            output[i - 1] = (char) (int) (array[i] ^ i * key ^ xorKey);
        }
        String returnString = new String(output);
        step = callState + 3;
        callIndex = step % 128;
        if (step % 2 != 0) {}
        return returnString;
    }

    private static String decodeMethodName(byte valString, byte valLength, byte valIndex) {
        int index = valIndex;
        byte[] strBytes = stringTable;
        // The output holds 8 - 2 * valLength bytes, which is 8 for the arguments used in this
        // class.
        int lastPosition = 8 - 2 * valLength;
        index += 4;
        // The first byte is 2 * valString + 104. Each later byte is the previous byte plus
        // stringTable[index] plus 3, with index starting at valIndex + 4 and advancing one entry
        // per byte.
        int value = 2 * valString;
        value += 104;
        int position = 0;
        byte[] returnBytes = new byte[lastPosition];
        lastPosition--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        // A null table would start in the branch that adds index as the first delta.
        if (strBytes == null) {
            previous = value;
            delta = index;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                index++;
                returnBytes[position] = (byte) value;
                if (position == lastPosition) {
                    return new String(returnBytes, 0);
                }
                previous = value;
                delta = strBytes[index];
                position++;
                emit = false;
                continue;
            }
            value = previous + delta + 3;
            emit = true;
        }
    }

    private static void initStatics() {
        stringTable = new byte[]{};
        seedByte = 187;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thr) throws T {
        // The unchecked cast lets a checked throwable escape undeclared. Returning
        // RuntimeException lets callers write throw rethrow(e) so the compiler sees the method
        // ends.
        throw (T) thr;
    }
}
