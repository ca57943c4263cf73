package util.oob.notification;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfile;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfilesResponse;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import util.oob.OobErrorResponse;
import util.secrets.RequestTypes;

public final class NotificationProfilesResult extends OobErrorResponse implements OobNotificationProfilesResponse {
    private final List<OobNotificationProfile> profiles;

    //Builds a response from a result; a null profile list becomes an empty one
    public NotificationProfilesResult(RequestTypes.Lookup notifyValue, List<OobNotificationProfile> profiles, String errorMessage) {
        super(notifyValue, null, errorMessage);

        if(profiles == null) {
            this.profiles = new ArrayList<>();
        } else {
            this.profiles = profiles;
        }
    }

    //Builds a failed response from the cause and message of an exception
    public NotificationProfilesResult(Exception exceptionResponse) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        super(new OobException(causeOf(exceptionResponse), messageOf(exceptionResponse)));
        profiles = new ArrayList<>();
    }

    @Override
    public List<OobNotificationProfile> getNotificationProfiles() {
        return profiles;
    }

    private static Throwable causeOf(Exception e) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            return (Throwable) Exception.class.getMethod(decodeString(1, (byte) 1, (byte) 0), (Class<?>[]) null)
                    .invoke(e, (Object[]) null);
        } catch (Throwable t) {
            if (t.getCause() != null) {
                throw rethrow(t.getCause());
            }
            throw t;
        }
    }

    private static String messageOf(Exception e) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        try {
            return (String) Exception.class.getMethod(decodeString(0, (byte) 0, (byte) 0), (Class<?>[]) null)
                    .invoke(e, (Object[]) null);
        } catch (Throwable t) {
            if (t.getCause() != null) {
                throw rethrow(t.getCause());
            }
            throw t;
        }
    }

    private static byte[] decodeTable;
    private static int tableKey;

    private static String decodeString(int lengthKey, short keyOffset, short terminator){
        int val = (terminator*3) + 103;
        int key = (keyOffset*9) + 4;
        byte[] temp = new byte[10 - (lengthKey * 2)];
        int b = 0;
        int comparator = 0;
        int index = -1;
        boolean proceed = true;

        // Without a table the first step starts from the length instead of a table entry
        if (decodeTable == null) {
            b = temp.length;
            comparator = val;
            proceed = false;
        }

        do {
            if(proceed) {
                index++;
                temp[index] = (byte) val;

                if(index == temp.length-1) {
                    return new String(temp, 0);
                }

                b = val;
                comparator = decodeTable[key];
                proceed = false;
            } else {
                key++;
                val = b + comparator;
                val -= 9;
                proceed = true;
            }
        } while(!false);
    }

    private static void initTable() {
        decodeTable = new byte[] {

        };

        tableKey = 194;
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        initTable();
    }
}
