package util.a.y.registration;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationResponse;

import java.lang.reflect.InvocationTargetException;

import util.oob.OobMessageResponseImpl;
import util.secrets.RequestTypes;

public class RegistrationResponse extends OobMessageResponseImpl implements OobRegistrationResponse {

    private final String clientId;

    private static byte[] stringTable;
    private static int stringKey;

    static {
        initStrings();
    }

    public RegistrationResponse( RequestTypes.Payload registrationResultSource, String salt) {
        super(registrationResultSource, null, salt);
        if (registrationResultSource.payload != null) {
            this.clientId = new String(registrationResultSource.payload);
        } else
            this.clientId = null;
    }

    public RegistrationResponse( Exception registrationError) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        super( new OobException(causeOf(registrationError),
                  messageOf(registrationError)));
        this.clientId = null;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    // Builds a method name from the string table.
    private static String decode(short offset, int length, short seed) {
        int index = offset + 4;
        int size = 2 * length + 8;
        int value = 103 - 4 * seed;
        byte[] table = stringTable;
        byte[] res = new byte[size];
        int last = size - 1;
        int pos = 0;

        if (table == null) {
            value = index + value - 9;
        }
        while (true) {
            res[pos] = (byte) value;
            index++;
            if (pos++ == last) {
                return new String(res, 0);
            }
            value = value + table[index] - 9;
        }
    }

    private static Throwable causeOf(Exception thrown) {
        Throwable result;
        try {
            byte offset = (byte) (stringKey >>> 1);
            byte length = (byte) 0;
            result = (Throwable) Exception.class.getMethod(decode(offset, length, (byte) length), new Class[0]).invoke(thrown);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            // if the original method throws an Exception we will get InvocationTargetException
            // and it will wrap the original exception as the cause.
            // So unwrap it and throw original cause as required...
            throw sneakyThrow(e);
        }

        return result;
    }

    private static String messageOf(Exception thrown) {
        String result;
        try {
            byte offset = (byte) -1;
            byte length = (byte) -offset;
            result = (String) Exception.class.getMethod(decode(offset, length, (byte) (length - 1)), new Class[0]).invoke(thrown);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            // if the original method throws an Exception we will get InvocationTargetException
            // and it will wrap the original exception as the cause.
            // So unwrap it and throw original cause as required...
            throw sneakyThrow(e);
        }

        return result;
    }

    private static void initStrings() {
        stringTable = new byte[]{};
        stringKey = 16;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
