/*
 * Implements FastTrack messaging over the OOB module. The builder applies the TLS settings and
 * root policy to the core configuration, parses the server certificate's public key, and creates
 * one OobManager, which is kept in a static instance. Registration, unregistration and the
 * per-client MessageManager forward to the OOB managers. Along the way they convert optional
 * string parameters into secure custom headers and turn each OOB response into a callback. A
 * failed response becomes a FastTrackException whose code and message come from FastTrackMapper.
 * Incoming messages are unwrapped by casting to IncomingMessageWrapper, and outgoing ones by
 * casting to OobMessageBase.
 */
package util.messaging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.fasttrack.DefaultSettings;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessageManager;
import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessenger;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.AcknowledgeCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.FetchMessageCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.MobileMessengerCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.RegistrationCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.SendMessageCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;
import com.welrotec.idp.mobile.oob.OobConfiguration;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobManager;
import com.welrotec.idp.mobile.oob.OobModule;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;
import com.welrotec.idp.mobile.oob.message.OobFetchMessageResponse;
import com.welrotec.idp.mobile.oob.message.OobGenericOutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobMessageManager;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfile;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationRequest;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util.device.probe.SecureBytes;
import util.device.probe.SecureStringImpl;
import util.fasttrack.bridge.ArgChecks;
import util.fasttrack.bridge.FastTrackMapper;

/**
 * The {@link MobileMessenger} of FastTrack, over the {@link OobManager} that the OOB module
 * creates for the messaging server. Built by {@link MobileMessengerBuilder}; the last one built
 * is {@link #getInstance()}.
 */
public class MobileMessengerImpl implements MobileMessenger {

    /**
     * Set only by MobileMessengerBuilder.build. A build that throws leaves the previous messenger
     * in place.
     */
    private static MobileMessengerImpl instance;

    /**
     * Supplies the registration, unregistration and per-client message managers; this one manager
     * serves every call of the messenger.
     */
    private final OobManager oobManager;

    private MobileMessengerImpl(OobManager oobManager) {
        this.oobManager = oobManager;
    }

    /**
     * @return the messenger built last, or null if none was built.
     */
    public static MobileMessenger getInstance() {
        return instance;
    }

    @Override
    public void register(@NonNull String userId, @Nullable Map<String, String> additionalParameters,
                         @NonNull final RegistrationCallback callback) {
        ArgChecks.checkArgs(userId, callback);
        // The request carries no notification profiles; only the user id is sent, plus the
        // optional headers.
        OobRegistrationRequest request = new OobRegistrationRequest(userId, new ArrayList<OobNotificationProfile>());
        // isSucceeded picks the branch: success hands the wrapped response to the callback, and
        // failure hands it a mapped FastTrackException.
        oobManager.getOobRegistrationManager().register(request, response -> {
            if (response.isSucceeded()) {
                callback.onRegistrationResponse(new RegistrationResponseWrapper(response));
            } else {
                callback.onError(toException(response));
            }
        }, toRequestParameter(additionalParameters));
    }

    @Override
    public void unregister(@NonNull String clientId, @Nullable Map<String, String> additionalParameters,
                           @NonNull final MobileMessengerCallback callback) {
        ArgChecks.checkArgs(clientId, callback);
        // The unregistration manager for this client id is fetched again on each call.
        oobManager.getOobUnregistrationManager(clientId).unregister(response -> {
            if (response.isSucceeded()) {
                callback.onSuccess();
            } else {
                callback.onError(toException(response));
            }
        }, toRequestParameter(additionalParameters));
    }

    @NonNull
    @Override
    public MobileMessageManager getMessageManager(@NonNull String clientId, @NonNull String providerId) {
        ArgChecks.checkArgs(clientId, providerId);
        // Each call creates a new MessageManager over the OOB message manager of that client and
        // provider.
        return new MessageManager(oobManager.getOobMessageManager(clientId, providerId));
    }

    /**
     * The error of a failed OOB operation, with the code and message that the response wrappers
     * give for it.
     */
    static FastTrackException toException(OobResponse response) {
        // The OOB code selects the FastTrack error code, and it is also combined with the response
        // message to form the exception text.
        return new FastTrackException(FastTrackMapper.mapErrorCode(response.getCode()),
                FastTrackMapper.formatMessage(response.getCode(), response.getMessage()));
    }

    /**
     * The additional parameters as the request headers of an OOB request.
     */
    static OobRequestParameter toRequestParameter(Map<String, String> additionalParameters) {
        // Null parameters mean no request parameter at all, so the OOB call gets null rather than
        // an empty header set.
        if (additionalParameters == null) {
            return null;
        }
        SecureContainerFactory factory = IdpCore.getInstance().getSecureContainerFactory();
        Map<String, SecureString> headers = new HashMap<>();
        for (Map.Entry<String, String> parameter : additionalParameters.entrySet()) {
            // Keys stay plain strings; only the values become secure strings from the core's
            // factory.
            headers.put(parameter.getKey(), factory.fromString(parameter.getValue()));
        }
        return new OobRequestParameter.Builder().setCustomHeader(headers).build();
    }

    /**
     * The {@link MobileMessageManager} of one client and service provider, over their
     * {@link OobMessageManager}.
     */
    static class MessageManager implements MobileMessageManager {

        private final OobMessageManager messages;

        MessageManager(OobMessageManager messages) {
            this.messages = messages;
        }

        @Override
        public void fetchMessage(int priority, @Nullable Map<String, String> additionalParameters,
                                 @NonNull FetchMessageCallback callback) {
            ArgChecks.checkNotNull(callback);
            // The OOB response is adapted by deliver before the callback sees it.
            messages.fetchMessage(priority, response -> deliver(response, callback),
                    toRequestParameter(additionalParameters));
        }

        @Override
        public void fetchMessage(@NonNull String messageTypeURI, @Nullable Map<String, String> additionalParameters,
                                 @NonNull FetchMessageCallback callback) {
            ArgChecks.checkArgs(messageTypeURI, callback);
            messages.fetchMessage(messageTypeURI, response -> deliver(response, callback),
                    toRequestParameter(additionalParameters));
        }

        /**
         * Building the adapter may throw a FastTrackException, which goes to onError.
         * onFetchResponse is called only when the adapter was built.
         */
        private static void deliver(OobFetchMessageResponse response, FetchMessageCallback callback) {
            OobResponseAdapter fetchResponse;
            try {
                fetchResponse = new OobResponseAdapter(response);
            } catch (FastTrackException e) {
                callback.onError(e);
                return;
            }
            callback.onFetchResponse(fetchResponse);
        }

        @Override
        public void acknowledgeMessage(@NonNull IncomingMessage incomingMessage,
                                       @Nullable Map<String, String> additionalParameters,
                                       @NonNull AcknowledgeCallback callback) {
            ArgChecks.checkArgs(incomingMessage, callback);
            // The message must be an IncomingMessageWrapper; any other IncomingMessage
            // implementation makes this cast throw a ClassCastException.
            messages.acknowledgeMessage(((IncomingMessageWrapper) incomingMessage).getOobMessage(), response -> {
                if (response.isSucceeded()) {
                    callback.onAcknowledgeSuccess();
                } else {
                    callback.onError(toException(response));
                }
            }, toRequestParameter(additionalParameters));
        }

        @Override
        public void sendMessage(@NonNull OutgoingMessage outgoingMessage, @Nullable Map<String, String> additionalParameters,
                                @NonNull SendMessageCallback callback) {
            ArgChecks.checkArgs(outgoingMessage, callback);
            // The outgoing message must be an OobMessageBase for the cast to hold. Every send
            // response, successful or not, goes to onSendMessageResponse, since this call has no
            // onError branch and leaves the outcome in the wrapped response.
            messages.sendMessage(((OobMessageBase) outgoingMessage).getOobMessage(),
                    response -> callback.onSendMessageResponse(new SendResponseWrapper(response)),
                    toRequestParameter(additionalParameters));
        }

        @Override
        public OutgoingMessage createGenericOutgoingMessage(@NonNull String contentType, @NonNull byte[] content) {
            ArgChecks.checkArgs(contentType, content);
            // The content goes into a GenericOutgoing, which is then wrapped in a
            // GenericOobMessage for the caller.
            return new GenericOobMessage(new GenericOutgoing(contentType, content));
        }
    }

    /**
     * A generic outgoing OOB message: content of the app's own content type, sent as it is
     * (the OOB layer serializes a message of an unregistered MIME type as its raw content).
     */
    static class GenericOutgoing extends util.a.y.attachment.OutgoingMessage implements OobGenericOutgoingMessage {

        private final String contentType;

        private final SecureByteArray content;

        /**
         * Never filled here. getMeta returns this live map, so entries a caller adds become part
         * of this message's meta.
         */
        private final Map<String, String> meta = new HashMap<>();

        GenericOutgoing(String contentType, byte[] content) {
            this.contentType = contentType;
            this.content = new SecureBytes(content, false);
        }

        @Override
        public String getMessageType() {
            // The message type is the simple interface name, "OobGenericOutgoingMessage".
            return OobGenericOutgoingMessage.class.getSimpleName();
        }

        @Override
        public String getMessageMIMEType() {
            // The MIME type and the content type are the same caller-given string.
            return contentType;
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public SecureByteArray getContent() {
            // Returns a clone of the stored SecureByteArray rather than the stored object itself.
            return content.clone();
        }

        @Override
        public SecureString getContentStr() {
            // Each call builds a new secure string from the content's bytes; the overload below
            // decodes them with the named charset.
            return new SecureStringImpl(content.toByteArray(), true);
        }

        @Override
        public SecureString getContentStr(String charsetName) {
            return new SecureStringImpl(content.toByteArray(), charsetName, true);
        }

        @Override
        public Map<String, String> getMeta() {
            return meta;
        }

        @Override
        public void wipe() {
            // Only the content is wiped; the content type and meta stay as they were.
            content.wipe();
        }
    }

    /**
     * Builder of the messenger of one messaging server.
     */
    public static class MobileMessengerBuilder extends MobileMessenger.Builder {

        private final URL url;
        private final String applicationId;
        private final String packageIdentifier;
        private final byte[] certificate;
        private MobileTlsConfiguration tlsConfiguration = DefaultSettings.TLS_CONFIGURATION;
        /**
         * The default root policy and TLS configuration come from DefaultSettings until a with*
         * method replaces them.
         */
        private RootPolicy rootPolicy = DefaultSettings.OOB_ROOT_POLICY;

        /**
         * @param url               the URL of the messaging server.
         * @param applicationId     the ID of the application at the server.
         * @param packageIdentifier the package identifier, the API key of the application at
         *                          the server.
         * @param obfuscationKey    the obfuscation key; the OOB module takes no such key, so it
         *                          is not used.
         * @param certificate       the X.509 certificate (DER or PEM) of the server's RSA key.
         */
        public MobileMessengerBuilder(URL url, String applicationId, String packageIdentifier, byte[] obfuscationKey,
                                      byte[] certificate) {
            this.url = url;
            this.applicationId = applicationId;
            this.packageIdentifier = packageIdentifier;
            // The certificate is cloned so the bytes that build parses cannot change afterwards. A
            // null certificate fails here with a NullPointerException.
            this.certificate = certificate.clone();
        }

        @NonNull
        @Override
        public Builder withTlsConfiguration(@NonNull MobileTlsConfiguration tlsConfiguration) {
            ArgChecks.checkNotNull(tlsConfiguration);
            this.tlsConfiguration = tlsConfiguration;
            return this;
        }

        @NonNull
        @Override
        public Builder withMessengerRootPolicy(@NonNull RootPolicy rootPolicy) {
            ArgChecks.checkNotNull(rootPolicy);
            this.rootPolicy = rootPolicy;
            return this;
        }

        /**
         * Hands the TLS settings and the root policy to the core as the {@link OobConfiguration},
         * then creates the OOB manager of the server.
         */
        @NonNull
        @Override
        public MobileMessenger build() throws FastTrackException {
            // The root policy maps to IGNORE only for RootPolicy.IGNORE; any other value becomes
            // FAIL. This update is applied before the certificate is parsed, so it stays in effect
            // even if the build then throws.
            IdpCore.updateConfigurations(new OobConfiguration.Builder()
                    .setRootPolicy(rootPolicy == RootPolicy.IGNORE
                            ? OobConfiguration.OobRootPolicy.IGNORE : OobConfiguration.OobRootPolicy.FAIL)
                    .setTlsConfiguration(FastTrackMapper.toTlsConfiguration(tlsConfiguration))
                    .build());
            try {
                // A certificate that cannot be parsed as X.509 becomes INVALID_ARGUMENT, while an
                // OobException from creating the manager becomes INTERNAL_ERROR.
                PublicKey publicKey = CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(certificate)).getPublicKey();
                // The static instance is replaced only after both the key and the OOB manager were
                // obtained.
                instance = new MobileMessengerImpl(OobModule.create().createOobManager(
                        ApplicationContextHolder.getContext(), url, applicationId, packageIdentifier, publicKey));
            } catch (CertificateException e) {
                throw new FastTrackException(FastTrackException.INVALID_ARGUMENT, e);
            } catch (OobException e) {
                throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
            }
            return instance;
        }
    }
}
