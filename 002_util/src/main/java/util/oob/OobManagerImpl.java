/*
 * Sets up the connection to one OOB server and hands out registration, unregistration,
 * notification and message managers that all share it. The constructor builds one pinned client
 * and one SessionStore on it, and gives both to each of the three request groups. Only those
 * groups are kept: each getter builds a new manager on every call. The unregistrator reaches the
 * dispatcher back through this object, which serves as its own Session and
 * RegistrationResultSource.
 */
package util.oob;

import android.content.Context;

import com.welrotec.idp.mobile.core.IdpConfiguration;
import com.welrotec.idp.mobile.oob.OobConfiguration;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobManager;
import com.welrotec.idp.mobile.oob.message.OobMessageManager;
import com.welrotec.idp.mobile.oob.notification.OobNotificationManager;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationManager;
import com.welrotec.idp.mobile.oob.registration.OobUnregistrationManager;

import java.security.PublicKey;

import util.a.y.attachment.OobMessageService;
import util.a.y.client.ClientException;
import util.a.y.client.Session;
import util.a.y.registration.OobUnregistrator;
import util.a.y.registration.RegistrationManager;
import util.a.y.registration.RegistrationResultSource;
import util.idp.core.SecureIdpCore;
import util.net.session.RequestDispatcher;
import util.net.session.Requester;
import util.net.session.SessionClient;
import util.net.session.SessionStore;
import util.oob.notification.NotificationProfileManager;
import util.oob3.OobRootChecker;
import util.sdk.core.exceptions.SetupException;
import util.security.PinnedClient;

/**
 * {@link OobManager} of one OOB server: builds the pinned connection settings, the store of the
 * client keys and the three request groups (client, messages, notification profiles), and hands
 * out the managers over them. The root policy of the {@link OobConfiguration} is applied first.
 */
public final class OobManagerImpl implements OobManager, RegistrationResultSource, Session {

    /**
     * Dispatcher of the registration requests; getProtocol also returns it, so registration and
     * unregistration go through the same one.
     */
    private final RequestDispatcher protocol;

    private final SessionClient messages;

    private final Requester notifications;

    public OobManagerImpl(Context context, String serverUrl, String applicationId, String apiKey, PublicKey publicKey)
            throws OobException {
        // Runs before the client is built, so whatever the policy does happens before any
        // connection settings exist.
        OobRootChecker.applyDefaultPolicy();
        try {
            PinnedClient.Builder builder = new PinnedClient.Builder(context, applicationId, publicKey, apiKey, serverUrl);
            // The configuration is looked up by the class name. Only an OobConfigurationImpl
            // carries TLS pin settings, so with any other configuration, or none, the builder
            // keeps its own pin settings.
            IdpConfiguration configuration = SecureIdpCore.getInstance().getConfiguration(OobConfiguration.class.getName());
            if (configuration instanceof OobConfigurationImpl) {
                builder.setPinStore(((OobConfigurationImpl) configuration).getTlsConfiguration(), null);
            }
            PinnedClient client = builder.build();
            // One store for all three groups: they are built over the same client and store, so
            // what one group keeps in the store the others see.
            SessionStore store = new SessionStore(client);
            protocol = new RequestDispatcher(client, store);
            messages = new SessionClient(client, store);
            notifications = new Requester(client, store);
        } catch (ClientException e) {
            throw new OobException(e, e.getMessage());
        } catch (SetupException e) {
            throw new OobException(e, e.getMessage());
        }
    }

    @Override
    public OobRegistrationManager getOobRegistrationManager() {
        // A new manager on each call, always over the same dispatcher.
        return new RegistrationManager(protocol);
    }

    @Override
    public OobUnregistrationManager getOobUnregistrationManager(String registrationId) {
        // Passes this object rather than the dispatcher; the unregistrator can reach the
        // dispatcher through getService and getProtocol.
        return new OobUnregistrator(this, registrationId);
    }

    /**
     * @param serviceId the client ID the notification profiles belong to.
     */
    @Override
    public OobNotificationManager getOobNotificationManager(String serviceId) {
        return new NotificationProfileManager(notifications, serviceId);
    }

    /**
     * @param serviceId the client ID the messages belong to.
     * @param messageId the ID of the service provider the messages are exchanged with.
     */
    @Override
    public OobMessageManager getOobMessageManager(String serviceId, String messageId) {
        return new OobMessageService(messages, serviceId, messageId);
    }

    @Override
    public Session getService() {
        // This object is its own Session, so getService().getProtocol() yields the shared
        // dispatcher.
        return this;
    }

    @Override
    public RequestDispatcher getProtocol() {
        return protocol;
    }
}
