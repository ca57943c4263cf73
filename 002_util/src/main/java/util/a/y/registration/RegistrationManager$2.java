/*
 * Listens for one registration outcome and reports it through owner.callback, together with the
 * callback it was given. A result payload becomes a RegistrationResponse with a null salt. A
 * ClientException is read for its cause and message through reflective method lookups, wrapped in
 * an OobException, and passed on as an error response. The static initializer must fill the string
 * fields before decode builds the method names.
 */
package util.a.y.registration;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationCallback;

import util.a.y.client.ClientException;
import util.listeners.LayoutListener;
import util.secrets.RequestTypes;

/**
 * Delivers the registration result to the callback.
 */
class RegistrationManager$2 implements LayoutListener {
    private static byte[] stringTable;
    /**
     * Only its low three bits are used, in causeOf.
     */
    private static int stringKey;

    static {
        initStrings();
    }

    final OobRegistrationCallback callback;
    final RegistrationManager owner;

    RegistrationManager$2( RegistrationManager manager, OobRegistrationCallback callback) {
        owner = manager;
        this.callback = callback;
    }

    @Override // LayoutListener
    public void onLayoutChange( RequestTypes.Payload request) {
        RegistrationResponse response = new RegistrationResponse(request, null);
        owner. callback(callback, response);
    }

    @Override // LayoutListener
    public void onEvent( ClientException  thrown) {
        try {
            // The RegistrationResponse constructor declares checked reflection exceptions, so the
            // call is wrapped and anything it throws is rethrown unchecked.
            RegistrationResponse response = new RegistrationResponse(new OobException(causeOf(thrown), messageOf(thrown)));
            owner. callback(callback, response);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private static Throwable causeOf(ClientException thrown) {
        Throwable result;
        try {
            // With stringKey 73, 73 & 7 gives length 1 and offset 0.
            byte length = (byte) (stringKey & 7);
            byte offset = (byte) (length - 1);
            result = (Throwable) ClientException.class.getMethod(decode(length, offset, (byte) offset), new Class[0]).invoke(thrown);
        } catch (Throwable e) {
            // A failure inside the invoked method arrives wrapped, so its cause is rethrown
            // instead of the wrapper.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        return result;
    }

    private static String messageOf(ClientException thrown) {
        String result;
        try {
            // Both are 0, so decode gets length 0, start 0 and offset 1.
            byte length = (byte) 0;
            byte offset = (byte) length;
            result = (String) ClientException.class.getMethod(decode(length, offset, (byte) (offset + 1)), new Class[0]).invoke(thrown);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
        return result;
    }

    // Builds a method name from the string table.
    private static String decode(int length, byte start, byte offset) {
        byte[] table = stringTable;
        // Sets the starting table index, first byte value and output size from the arguments.
        // Length 0 gives 10 bytes and length 1 gives 8.
        int index = 12 - 9 * offset;
        int value = 2 * start + 103;
        int size = 10 - 2 * length;
        byte[] res = new byte[size];
        int last = size - 1;
        int pos = 0;

        if (table == null) {
            value = last - index - 9;
        }
        // Writes one byte per pass and returns right after the byte at index size - 1 is written.
        while (true) {
            res[pos] = (byte) value;
            index++;
            if (pos++ == last) {
                // Uses the high-byte constructor, so each output char is one byte with a zero high
                // byte.
                return new String(res, 0);
            }
            // Each next byte is the previous value minus the next table entry minus 9.
            value = value - table[index] - 9;
        }
    }

    private static void initStrings() {
        stringTable = new byte[]{};
        stringKey = 73;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the throwable leaves unchanged without being declared.
        throw (T) thrown;
    }
}
