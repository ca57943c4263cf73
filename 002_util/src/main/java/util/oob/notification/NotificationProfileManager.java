/*
 * Reads, replaces and clears the notification profiles of one client, each in a blocking form and
 * a callback form. The blocking forms refuse the main thread, and on a ClientException they return
 * a response object instead of throwing. The callback forms hand the request to the handler, and
 * results come back through the call*Op methods, which post to the main thread. Set and clear send
 * the same publish request; clear sends an empty list. Every form turns its optional request
 * parameter into headers the same way, through toParams.
 */
package util.oob.notification;

import android.os.Handler;
import android.os.Looper;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;
import com.welrotec.idp.mobile.oob.notification.OobClearNotificationProfileCallback;
import com.welrotec.idp.mobile.oob.notification.OobGetNotificationProfileCallback;
import com.welrotec.idp.mobile.oob.notification.OobNotificationManager;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfile;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfilesResponse;
import com.welrotec.idp.mobile.oob.notification.OobSetNotificationProfileCallback;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import util.a.y.client.ClientException;
import util.a.y.client.RequestHandler;
import util.device.probe.CodecUtil;
import util.oob.OobErrorResponse;
import util.oob3.OobRootChecker;
import util.secrets.ParamMap;
import util.secrets.RequestTypes;

/**
 * {@link OobNotificationManager} of one client over the notification-profile requests of the
 * OOB client. A profile travels as one "channel:endpoint" entry; an empty list clears them. The
 * asynchronous results are delivered on the main thread.
 */
public class NotificationProfileManager implements OobNotificationManager {

    private final RequestHandler requester;

    private final byte[] clientId;

    /**
     * Bound to the main looper when the manager is built, so every callback posted through it runs
     * on the UI thread, whatever thread delivered the result.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public NotificationProfileManager(RequestHandler requester, String clientId) {
        CodecUtil.requireAllNonNull(requester, clientId);
        this.requester = requester;
        // Encoded once here; every request passes these bytes as the client ID.
        this.clientId = clientId.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public OobNotificationProfilesResponse getNotificationProfiles() {
        return getNotificationProfiles((OobRequestParameter) null);
    }

    @Override
    public OobNotificationProfilesResponse getNotificationProfiles(OobRequestParameter requestParameter) {
        // Throws when called on the main thread, since this call returns only once the read result
        // is in.
        OobRootChecker.ensureNotMainThread();
        try {
            return generateProfilesResponse(requester.unwrapWith(clientId, toParams(requestParameter)));
        } catch (ClientException e) {
            try {
                // A failed read becomes a result carrying the error instead of an exception. Only
                // a failure while building that result escapes, as an IllegalStateException.
                return new NotificationProfilesResult(e);
            } catch (ReflectiveOperationException reflectionFailure) {
                throw new IllegalStateException(reflectionFailure);
            }
        }
    }

    @Override
    public OobResponse setNotificationProfiles(List<OobNotificationProfile> notificationProfiles) {
        return setNotificationProfiles(notificationProfiles, (OobRequestParameter) null);
    }

    @Override
    public OobResponse setNotificationProfiles(List<OobNotificationProfile> notificationProfiles,
                                               OobRequestParameter requestParameter) {
        // Each profile becomes one key, in list order, before publish makes its thread check.
        CodecUtil.requireAllNonNull(notificationProfiles);
        return publish(profileKeys(notificationProfiles), requestParameter);
    }

    @Override
    public OobResponse clearNotificationProfiles() {
        return clearNotificationProfiles((OobRequestParameter) null);
    }

    @Override
    public OobResponse clearNotificationProfiles(OobRequestParameter requestParameter) {
        // Clearing is the same request as setting, with an empty key list.
        return publish(new ArrayList<String>(), requestParameter);
    }

    @Override
    public void getNotificationProfiles(OobGetNotificationProfileCallback callback) {
        getNotificationProfiles(callback, null);
    }

    @Override
    public void getNotificationProfiles(OobGetNotificationProfileCallback callback, OobRequestParameter requestParameter) {
        CodecUtil.requireAllNonNull(callback);
        // Only the callback is checked for null; a null request parameter sends no parameters.
        requester.sendWith(clientId, new NotificationProfileManager$4(this, callback), toParams(requestParameter));
    }

    @Override
    public void setNotificationProfiles(List<OobNotificationProfile> notificationProfiles,
                                        OobSetNotificationProfileCallback callback) {
        setNotificationProfiles(notificationProfiles, callback, null);
    }

    @Override
    public void setNotificationProfiles(List<OobNotificationProfile> notificationProfiles,
                                        OobSetNotificationProfileCallback callback, OobRequestParameter requestParameter) {
        CodecUtil.requireAllNonNull(notificationProfiles, callback);
        // Unlike the blocking form, no main-thread check is made here, since the result comes back
        // through the callback object passed along.
        requester.publishWith(clientId, profileKeys(notificationProfiles), new NotificationProfileManager$1(this, callback),
                toParams(requestParameter));
    }

    @Override
    public void clearNotificationProfiles(OobClearNotificationProfileCallback callback) {
        clearNotificationProfiles(callback, null);
    }

    @Override
    public void clearNotificationProfiles(OobClearNotificationProfileCallback callback, OobRequestParameter requestParameter) {
        CodecUtil.requireAllNonNull(callback);
        requester.publishWith(clientId, new ArrayList<String>(), new NotificationProfileManager$5(this, callback),
                toParams(requestParameter));
    }

    /**
     * Reads the profiles of a read result, one per "channel:endpoint" entry.
     */
    OobNotificationProfilesResponse generateProfilesResponse(RequestTypes.Lookup result) {
        List<OobNotificationProfile> profiles = new ArrayList<>();
        // A result without scopes yields an empty profile list, not an error.
        if (result.scopes != null) {
            for (String scope : result.scopes) {
                // Each entry is split at its first separator: the channel is what precedes it and
                // the endpoint is everything after it. Further separators stay in the endpoint, so
                // "push:a:b" gives channel "push" and endpoint "a:b".
                int separator = scope.indexOf(OobNotificationProfile.SEPERATOR);
                profiles.add(new OobNotificationProfile(scope.substring(0, separator), scope.substring(separator + 1)));
            }
        }
        return new NotificationProfilesResult(result, profiles, null);
    }

    void callSetProfileOp(final OobSetNotificationProfileCallback callback, final OobErrorResponse response) {
        // Posted, never called inline, so the callback always runs later on the main thread, even
        // when the result already arrives there.
        mainThread.post(() -> callback.onSetNotificationProfileResult(response));
    }

    void callGetProfileOp(final OobGetNotificationProfileCallback callback, final OobNotificationProfilesResponse response) {
        mainThread.post(() -> callback.onGetNotificationProfileResult(response));
    }

    void callClearProfileOp(final OobClearNotificationProfileCallback callback, final OobErrorResponse response) {
        mainThread.post(() -> callback.onClearNotificationProfileResult(response));
    }

    private OobResponse publish(List<String> profileKeys, OobRequestParameter requestParameter) {
        OobRootChecker.ensureNotMainThread();
        try {
            // On success the response wraps the handler's answer. A ClientException is folded into
            // an error response whose OobException keeps the ClientException's cause, not the
            // ClientException itself.
            return new OobErrorResponse(requester.signWith(clientId, profileKeys, toParams(requestParameter)));
        } catch (ClientException e) {
            return new OobErrorResponse(new OobException(e.getCause(), e.getMessage()));
        }
    }

    /**
     * Keeps list order; an empty list gives no keys, which makes the request the same as a clear.
     */
    private static List<String> profileKeys(List<OobNotificationProfile> notificationProfiles) {
        List<String> keys = new ArrayList<>();
        for (OobNotificationProfile profile : notificationProfiles) {
            keys.add(OobRootChecker.buildProfileKey(profile));
        }
        return keys;
    }

    private static ParamMap toParams(OobRequestParameter requestParameter) {
        // No parameter means no headers: null is passed on to the handler.
        if (requestParameter == null) {
            return null;
        }
        return new ParamMap.Builder(OobRootChecker.toPlainStringMap(requestParameter.getHeaders())).build();
    }
}
