/*
 * Builds and sends the OOB client requests. register sends an unsigned PRIMARY message carrying
 * the user and the profiles. The other requests go through signedRequest, which records the client
 * ID in the store, signs a message with the client's MAC and sends it, then signs and sends once
 * more when the store asks for a retry. The async variants run on the store's executor and report
 * to a listener.
 */
package util.net.session;

import java.util.List;

import util.a.y.client.ClientException;
import util.a.y.client.Session;
import util.codec5.ByteArrays;
import util.listeners.ButtonTapListener;
import util.listeners.LayoutListener;
import util.push.core.response.Message;
import util.secrets.ParamMap;
import util.secrets.RequestTypes;
import util.security.PinnedClient;

/**
 * The client requests: registration, unregistration and the report with the client's session
 * credentials. The bytes are the client ID.
 */
public final class RequestDispatcher implements Session.Protocol {
    private final PinnedClient config;
    private final SessionStore store;

    public RequestDispatcher(PinnedClient config, SessionStore store) {
        this.config = config;
        this.store = store;
    }

    /**
     * Registers a user with the notification profiles given as "channel:endpoint" entries.
     *
     * @return the client ID issued by the server, and whether messages are pending.
     */
    public RequestTypes.Payload register(String userId, List<String> profiles, ParamMap params) throws ClientException {
        // Checked before reset, so a rejected call leaves the store's request state as it was.
        if (ByteArrays.isEmptyString(userId) || profiles == null) {
            throw new IllegalArgumentException(RequestDispatcher.class.getSimpleName());
        }
        // Clears any request in progress so a retry decision from an earlier signed request cannot
        // carry over.
        store.reset();
        Envelope envelope = new Envelope(Endpoint.PRIMARY, config);
        if (params != null) {
            envelope.setEntries(store.encodeParams(params.getEntries()));
        }
        // Each message gets a new process-wide ID and a fresh timestamp from the envelope.
        Message message = new Message(SessionStore.nextId(), Endpoint.PRIMARY.getName(), SessionStore.getClientVersion(),
                config.getEndpoint(), envelope.refreshTimestamp());
        message.setLabel(userId);
        message.setHeaders(profiles);
        envelope.setData(message.toBytes());
        // The cast relies on the PRIMARY request being answered with a Payload.
        return (RequestTypes.Payload) RetryingHttpClient.executeRequest(store, envelope);
    }

    public void registerAsync(final String userId, final List<String> profiles, final LayoutListener listener,
                              final ParamMap params) {
        // The store's executor has one thread, so async requests run one at a time in the order
        // submitted.
        store.getExecutor().execute(() -> {
            try {
                listener.onLayoutChange(register(userId, profiles, params));
            } catch (ClientException e) {
                listener.onEvent(e);
            } catch (IllegalArgumentException e) {
                // Argument errors are wrapped so the listener receives them through onEvent
                // instead of having them escape on the executor thread.
                listener.onEvent(new ClientException(e.getMessage()));
            }
        });
    }

    /**
     * Unregisters the client.
     */
    RequestTypes.Base exchange(byte[] key, ParamMap params) throws ClientException {
        return signedRequest(Endpoint.REMOVE, key, params);
    }

    @Override
    public RequestTypes.Base unregister(byte[] key) throws ClientException {
        return exchange(key, null);
    }

    @Override
    public RequestTypes.Base unregisterWithParameters(byte[] key, ParamMap params) throws ClientException {
        return exchange(key, params);
    }

    @Override
    public void unregisterAsync(byte[] key, ButtonTapListener listener) throws ClientException {
        unregisterAsyncWithParameters(key, listener, null);
    }

    @Override
    public void unregisterAsyncWithParameters(byte[] key, ButtonTapListener listener, ParamMap params)
            throws ClientException {
        store.getExecutor().execute(new RequestTask(this, key, params, listener));
    }

    /**
     * Reports to the server with the client's session credentials.
     */
    @Override
    public void send(byte[] key) throws ClientException {
        signedRequest(Endpoint.UPDATE, key, null);
    }

    private RequestTypes.Base signedRequest(Endpoint mode, byte[] key, ParamMap params) throws ClientException {
        if (ByteArrays.isEmptyBytes(key)) {
            throw new IllegalArgumentException(RequestDispatcher.class.getSimpleName());
        }
        // reset followed by prepare starts a new request for this client, so validate can match
        // the result against this key.
        store.reset();
        store.prepare(key);
        Envelope envelope = new Envelope(mode, config, key);
        if (params != null) {
            envelope.setEntries(store.encodeParams(params.getEntries()));
        }
        sign(mode, key, envelope);
        RequestTypes.Base result = (RequestTypes.Base) RetryingHttpClient.executeRequest(store, envelope);
        // A 401 result for this key gets one more attempt. The message is signed again, so it
        // carries a new ID and timestamp.
        if (store.validate(result, key, params)) {
            sign(mode, key, envelope);
            result = (RequestTypes.Base) RetryingHttpClient.executeRequest(store, envelope);
        }
        return result;
    }

    private void sign(Endpoint mode, byte[] key, Envelope envelope) throws ClientException {
        Message message = new Message(SessionStore.nextId(), mode.getName(), SessionStore.getClientVersion(),
                config.getEndpoint(), envelope.refreshTimestamp());
        // The MAC comes from the client's stored token, so sign throws ClientException when the
        // client has no token.
        message.sign(key, store.getCipher().sign(key));
        envelope.setData(message.toBytes());
    }
}
