package util.oob.notification;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.notification.OobSetNotificationProfileCallback;

import util.a.y.client.ClientException;
import util.listeners.ButtonReleaseListener;
import util.oob.OobErrorResponse;
import util.secrets.RequestTypes;

/**
 * Passes the result of setting a notification profile on to the caller's callback.
 */
class NotificationProfileManager$1 implements ButtonReleaseListener {

    final NotificationProfileManager manager;
    final OobSetNotificationProfileCallback callback;

    NotificationProfileManager$1(final NotificationProfileManager nProfileManager, final OobSetNotificationProfileCallback nProfileCallback) {
        this.manager = nProfileManager;
        this.callback = nProfileCallback;
    }

    @Override
    public void onButtonPress(RequestTypes.Base baseData) {
        OobErrorResponse errorResponse = new OobErrorResponse(baseData);
        manager.callSetProfileOp(callback, errorResponse);
    }

    @Override
    public void onEvent(ClientException clientException) {
        try {
            Throwable t;
            try {
                t = (Throwable) ClientException.class.getMethod(decodeString((byte) 1, (byte) 0, (short)0), (Class<?>[]) null)
                        .invoke(clientException, (Object[]) null);
            } catch (Throwable t1) {
                if (t1.getCause() != null) {
                    throw t1.getCause();
                }
                throw t1;
            }

            String s = null;
            try {
                s = (String) ClientException.class.getMethod(decodeString((byte) 0, (byte) 1, (short)0), (Class<?>[]) null)
                        .invoke(clientException, (Object[]) null);
            } catch (Throwable t2) {
                if (t2.getCause() != null) {
                    throw t2.getCause();
                }
                throw t2;
            }
            OobErrorResponse errorResponse = new OobErrorResponse(new OobException(t, s));

            manager.callSetProfileOp(callback, errorResponse);
        } catch (Throwable t3) {
            throw rethrow(t3);
        }
    }

    private static int tableKey;
    private static byte[] decodeTable;

    private static String decodeString(short lengthKey, byte offsetKey, int parityIndex){
        int val = (parityIndex*3) + 103;
        int key = 12 - (offsetKey*9);
        byte[] temp = new byte[10 - (lengthKey * 2)];
        int finalVal = 0;
        int comparator = 0;
        int index = -1;
        boolean proceed = true;

        // Without a table the first step starts from the offset instead of a table entry
        if (decodeTable == null) {
            finalVal = key;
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

                finalVal = val;
                key++;
                comparator = decodeTable[key];
                proceed = false;
            } else {
                val = finalVal + comparator;
                val -= 9;
                proceed = true;
            }
        } while(!false);
    }

    private static void initTable() {
        tableKey = 31;

        decodeTable = new byte[] {

        };
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        initTable();
    }
}
