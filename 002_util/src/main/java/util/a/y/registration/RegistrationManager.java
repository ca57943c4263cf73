/*
 * Adapts OobRegistrationManager to a RequestDispatcher: each request becomes its user id, one
 * profile key per notification profile, and an optional ParamMap built from the request headers,
 * which are sent synchronously or asynchronously. The blocking form folds a ClientException into a
 * RegistrationResponse. The callback form hands its result to callback, which posts it to the main
 * looper.
 */
package util.a.y.registration;

import android.os.Handler;
import android.os.Looper;

import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfile;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationCallback;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationManager;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationRequest;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationResponse;

import java.util.ArrayList;
import java.util.List;

import util.a.y.client.ClientException;
import util.device.probe.CodecUtil;
import util.net.session.RequestDispatcher;
import util.oob3.OobRootChecker;
import util.secrets.ParamMap;

/**
 * {@link OobRegistrationManager} over the registration request of the OOB client. The
 * asynchronous results are delivered on the main thread.
 */
public class RegistrationManager implements OobRegistrationManager {

    private final RequestDispatcher protocol;

    public RegistrationManager(RequestDispatcher protocol) {
        this.protocol = protocol;
    }

    @Override
    public OobRegistrationResponse register(OobRegistrationRequest request) {
        return register(request, (OobRequestParameter) null);
    }

    @Override
    public OobRegistrationResponse register(OobRegistrationRequest request, OobRequestParameter requestParameter) {
        CodecUtil.requireAllNonNull(request);
        // After the null check, OobRootChecker.ensureNotMainThread runs before any request is
        // sent.
        OobRootChecker.ensureNotMainThread();
        try {
            return new RegistrationResponse(protocol.register(request.getUserId(), profileKeys(request),
                    toParams(requestParameter)), null);
        } catch (ClientException e) {
            try {
                return new RegistrationResponse(e);
            } catch (ReflectiveOperationException reflectionFailure) {
                throw new IllegalStateException(reflectionFailure);
            }
        }
    }

    @Override
    public void register(OobRegistrationRequest request, OobRegistrationCallback callback) {
        register(request, callback, null);
    }

    @Override
    public void register(OobRegistrationRequest request, OobRegistrationCallback callback,
                         OobRequestParameter requestParameter) {
        CodecUtil.requireAllNonNull(request, callback);
        // RegistrationManager$2 receives this manager and the callback; unlike the blocking form,
        // no thread check is made here.
        protocol.registerAsync(request.getUserId(), profileKeys(request), new RegistrationManager$2(this, callback),
                toParams(requestParameter));
    }

    /**
     * Delivers the response to the callback on the main thread.
     */
    void callback(final OobRegistrationCallback callback, final RegistrationResponse response) {
        // A new Handler on the main looper is created for each call, so the callback runs on the
        // main thread whichever thread delivered the response.
        new Handler(Looper.getMainLooper()).post(() -> callback.onOobRegistrationResponse(response));
    }

    private static List<String> profileKeys(OobRegistrationRequest request) {
        List<String> keys = new ArrayList<>();
        // Keys keep the order of getNotificationProfiles, and no profiles give an empty key list.
        for (OobNotificationProfile profile : request.getNotificationProfiles()) {
            keys.add(OobRootChecker.buildProfileKey(profile));
        }
        return keys;
    }

    private static ParamMap toParams(OobRequestParameter requestParameter) {
        // Without a parameter the dispatcher gets null params; otherwise only the headers are
        // passed on, through OobRootChecker.toPlainStringMap.
        if (requestParameter == null) {
            return null;
        }
        return new ParamMap.Builder(OobRootChecker.toPlainStringMap(requestParameter.getHeaders())).build();
    }
}
