/*
 * Holds the shared state of one OOB client's requests. Each signed request calls reset and then
 * prepare, and passes its result to validate, which allows one resend after a 401. These three
 * methods lock on the store so the request state stays consistent across threads. The inner Cipher
 * signs requests with tokens read from the secure store, and the single-thread executor runs the
 * asynchronous requests.
 */
package util.net.session;

import com.welrotec.idp.mobile.core.BuildConfig;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import util.a.y.client.ClientException;
import util.sdk.core.crypto.MacUtils;
import util.sdk.core.errors.StoreException;
import util.sdk.core.exceptions.SetupException;
import util.secrets.ParamMap;
import util.secrets.RequestTypes;
import util.security.PinnedClient;

/**
 * State shared by the requests of one OOB client: the connection settings, the secure store of
 * the client keys and tokens, the executor of the asynchronous requests, and the request in
 * progress.
 */
public final class SessionStore {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Static, so every store in the process shares one sequence of IDs: the first nextId call
     * returns "1" and the next returns "2".
     */
    private static final AtomicLong requestCounter = new AtomicLong();

    private final PinnedClient config;
    private final SecureStore secureStore;
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Cipher cipher = new Cipher();

    private byte[] requestKey;
    /**
     * Set once a resend is allowed, so a second 401 for the same request is not retried.
     */
    private boolean resent;

    public SessionStore(PinnedClient config) throws StoreException, SetupException {
        this.config = config;
        this.secureStore = new SecureStore(config);
    }

    /**
     * @return a new request ID, unique for the process.
     */
    static String nextId() {
        return Long.toString(requestCounter.incrementAndGet());
    }

    /**
     * @return the SDK version sent with each request.
     */
    static String getClientVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Forgets the request in progress.
     */
    synchronized void reset() {
        requestKey = null;
        resent = false;
    }

    /**
     * Starts a request for the given client.
     */
    synchronized void prepare(byte[] key) {
        // Cloned so later changes to the caller's array do not affect the comparison in validate.
        requestKey = key.clone();
        resent = false;
    }

    /**
     * Decides whether the request must be sent once more: only when the server refused its
     * authentication (format status 401), and only once per request.
     */
    synchronized boolean validate(RequestTypes.Base result, byte[] key, ParamMap params) {
        // Example: after prepare(k), a 401 for k returns true and sets resent, and another 401 for
        // k returns false. After reset, requestKey is null, so no key matches.
        if (result == null || result.port != 401 || resent || !Arrays.equals(requestKey, key)) {
            return false;
        }
        resent = true;
        return true;
    }

    /**
     * @return the custom headers as byte values.
     */
    Map<String, byte[]> encodeParams(Map<String, String> entries) {
        Map<String, byte[]> encoded = new HashMap<String, byte[]>();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            // A null header value throws NullPointerException here.
            encoded.put(entry.getKey(), entry.getValue().getBytes(UTF_8));
        }
        return encoded;
    }

    Cipher getCipher() {
        return cipher;
    }

    Executor getExecutor() {
        return executor;
    }

    SecureStore getSecureStore() {
        return secureStore;
    }

    int getRetryCount() {
        return config.getMaxRetries();
    }

    /**
     * @return the TLS settings of the connection.
     */
    TlsConfiguration getHost() {
        // Without a pin store, a new default TlsConfiguration is built on each call.
        return config.getPinStore() != null ? config.getPinStore() : new TlsConfiguration();
    }

    /**
     * @return the connection settings of the client.
     */
    PinnedClient getPort() {
        return config;
    }

    /**
     * @return the connect timeout in milliseconds.
     */
    int getTimeoutValue() {
        return getHost().getTimeout();
    }

    /**
     * Signs requests with the token the server issued to the client at registration.
     */
    final class Cipher {

        /**
         * @param key the client ID.
         * @return the MAC of the client ID under the client's token.
         */
        byte[] sign(byte[] key) throws ClientException {
            try {
                // The client ID is the lookup key for the token in the secure store. A missing or
                // empty token fails signing instead of producing a MAC without a key.
                byte[] token = secureStore.decrypt(key);
                if (token == null || token.length == 0) {
                    throw new ClientException(SessionStore.class.getSimpleName(), "no token for the client");
                }
                return MacUtils.compute(token, key);
            } catch (java.security.GeneralSecurityException e) {
                throw new ClientException(SessionStore.class.getSimpleName(), e.getMessage());
            }
        }
    }
}
