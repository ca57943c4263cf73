package util.oob.notification;

import com.welrotec.idp.mobile.oob.notification.OobGetNotificationProfileCallback;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfilesResponse;

import util.a.y.client.ClientException;
import util.listeners.ValueListener;
import util.secrets.RequestTypes;

/**
 * Passes the result of loading notification profiles on to the caller's callback.
 */
class NotificationProfileManager$4 implements ValueListener {

    final NotificationProfileManager manager;
    final OobGetNotificationProfileCallback callback;

    NotificationProfileManager$4(final NotificationProfileManager nProfileManager, final OobGetNotificationProfileCallback nProfileCallback) {
        this.manager = nProfileManager;
        this.callback = nProfileCallback;
    }

    @Override
    public void onValueChange(RequestTypes.Lookup notificationValue) {
        OobNotificationProfilesResponse notificationProfilesResponse = manager.generateProfilesResponse(notificationValue);
        manager.callGetProfileOp(callback, notificationProfilesResponse);
    }

    @Override
    public void onEvent(ClientException clientException) {
        try {
            NotificationProfilesResult result = new NotificationProfilesResult(clientException);
            manager.callGetProfileOp(callback, result);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
