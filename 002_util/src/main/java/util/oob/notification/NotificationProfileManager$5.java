package util.oob.notification;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.notification.OobClearNotificationProfileCallback;

import util.a.y.client.ClientException;
import util.listeners.ButtonReleaseListener;
import util.oob.OobErrorResponse;
import util.secrets.RequestTypes;

/**
 * Passes the result of clearing the notification profile on to the caller's callback.
 */
class NotificationProfileManager$5 implements ButtonReleaseListener {

    final NotificationProfileManager manager;
    final OobClearNotificationProfileCallback callback;

    NotificationProfileManager$5(final NotificationProfileManager nProfileManager, final OobClearNotificationProfileCallback nProfileCallback) {
        this.manager = nProfileManager;
        this.callback = nProfileCallback;
    }

    @Override
    public void onButtonPress(RequestTypes.Base baseData) {
        OobErrorResponse errorResponse = new OobErrorResponse(baseData);
        manager.callClearProfileOp(callback, errorResponse);
    }

    @Override
    public void onEvent(ClientException clientException) {
        try {
            Throwable t;
            try {
                t = (Throwable) ClientException.class.getMethod(decodeString((short) 1, (byte) 0, (int)8), (Class<?>[]) null)
                        .invoke(clientException, (Object[]) null);
            } catch (Throwable t1) {
                if (t1.getCause() != null) {
                    throw t1.getCause();
                }
                throw t1;
            }

            String s = null;
            try {
                s = (String) ClientException.class.getMethod(decodeString((short) 0, (byte) 0, (int)-1), (Class<?>[]) null)
                        .invoke(clientException, (Object[]) null);
            } catch (Throwable t2) {
                if (t2.getCause() != null) {
                    throw t2.getCause();
                }
                throw t2;
            }

            OobErrorResponse errorResponse = new OobErrorResponse(new OobException(t, s));

            manager.callClearProfileOp(callback, errorResponse);
        } catch (Throwable t3) {
            throw rethrow(t3);
        }
    }

    private static int tableKey;
    private static byte[] decodeTable;

    private static String decodeString(int lengthKey, byte offsetKey, int parityIndex){
        int finalVal = (offsetKey*2) + 103;
        int index = 0;
        int val = parityIndex + 4;
        byte[] temp = new byte[10 - (lengthKey * 2)];
        int lengthVal = 0;
        int comparator = 0;
        boolean proceed = true;

        // Without a table the first step starts from the offset and the last index
        if (decodeTable == null) {
            lengthVal = val;
            comparator = temp.length - 1;
            proceed = false;
        }

        do {
            if(proceed) {
                temp[index] = (byte) finalVal;
                index++;

                if(index == temp.length) {
                    return new String(temp, 0);
                }

                val++;
                lengthVal = finalVal;
                comparator = decodeTable[val];
                proceed = false;
            } else {
                finalVal = lengthVal + -comparator;
                finalVal -= 9;
                proceed = true;
            }
        } while(!false);
    }

    private static void initTable() {
        tableKey = 233;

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
