/*
 * Sends requests over HttpURLConnection. All three public calls go through exchange, which opens a
 * connection through open, sets the stored headers and any extra properties, posts a body when one
 * is given and reads the full response. open refuses a non-HTTPS URL unless insecure connections
 * are permitted, sets the timeouts, turns off redirects and, for HTTPS, installs the trust manager
 * that trustManager builds. responseHeaders is replaced on every exchange that gets a status, so
 * getHeaders reflects the last one, failed statuses included.
 */
package util.sdk.impl.transport;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;

/**
 * HTTP(S) transport of the provisioning protocols. Every request carries the given header values; the
 * connection follows the TLS configuration: its timeout, its pinned certificates, and the checks it relaxes.
 * The response headers of the last exchange are kept.
 */
public class AppContext {
    private final Map<String, SecureString> headers;
    private final TlsConfiguration tlsConfiguration;
    /**
     * This stays empty until an exchange reaches a response status.
     */
    private Map<String, List<String>> responseHeaders = Collections.emptyMap();

    public AppContext(Map<String, SecureString> headers, TlsConfiguration tlsConfiguration) {
        CodecUtil.requireAllNonNull(headers, tlsConfiguration);
        // The header map is stored by reference, so entries the caller changes later apply to
        // later requests.
        this.headers = headers;
        this.tlsConfiguration = tlsConfiguration;
    }

    /**
     * Posts a text message.
     *
     * @return the response body
     */
    public SecureString sendMessage(URL url, String message) throws IdpNetworkException {
        // The text is sent as UTF-8 bytes in a POST.
        return new SecureStringImpl(exchange(url, message.getBytes(StandardCharsets.UTF_8), null), true);
    }

    /**
     * Posts raw bytes.
     *
     * @return the response body
     */
    public SecureString sendRaw(URL url, byte[] payload) throws IdpNetworkException {
        // The payload is posted as it is, with no encoding.
        return new SecureStringImpl(exchange(url, payload, null), true);
    }

    /**
     * Gets a resource, with the given request properties besides the header values.
     *
     * @return the response body
     */
    public ByteArrayInputStream getStream(URL url, Map<String, String> properties) throws IdpNetworkException {
        // A null body makes exchange send a GET, and the whole response is buffered in memory
        // before the stream is returned.
        return new ByteArrayInputStream(exchange(url, null, properties));
    }

    /**
     * @return the response headers of the last exchange.
     */
    public Map<String, List<String>> getHeaders() {
        return responseHeaders;
    }

    // POST when a body is given, GET otherwise; any answer but 200 OK is a network error
    private byte[] exchange(URL url, byte[] body, Map<String, String> properties) throws IdpNetworkException {
        HttpURLConnection connection = null;
        try {
            // If open throws, connection stays null and the finally block skips disconnect.
            connection = open(url);
            for (Map.Entry<String, SecureString> header : headers.entrySet()) {
                // Each SecureString value is turned into a String with toString before it is set.
                connection.setRequestProperty(header.getKey(), header.getValue().toString());
            }
            if (properties != null) {
                for (Map.Entry<String, String> property : properties.entrySet()) {
                    // Properties are set after the stored headers, and setRequestProperty replaces
                    // an existing value, so a property with the same name wins.
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Fixed-length streaming sends a Content-Length of body.length without buffering
                // the body, so exactly that many bytes must be written.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // getResponseCode sends the request if it has not yet been sent, which is how a GET
            // goes out.
            int status = connection.getResponseCode();
            // The headers are captured before the status check, so getHeaders also shows the
            // headers of a failed answer.
            responseHeaders = new HashMap<>(connection.getHeaderFields());
            if (status != HttpURLConnection.HTTP_OK) {
                // Because redirects are not followed, a 302 also ends up here as a network error.
                throw new IdpNetworkException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The body is read in 4096-byte chunks until the stream reports -1.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (IOException | GeneralSecurityException e) {
            // I/O and security failures become an IdpNetworkException that keeps the cause and its
            // message.
            throw new IdpNetworkException(e, e.getMessage());
        } finally {
            if (connection != null) {
                // The connection is released on success, on an error status and on failure.
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(URL url) throws IOException, GeneralSecurityException, IdpNetworkException {
        List<TlsConfiguration.Permit> permits = Arrays.asList(tlsConfiguration.getPermits());
        boolean secure = "https".equalsIgnoreCase(url.getProtocol());
        // An http URL without the INSECURE_CONNECTIONS permit fails here, before any connection is
        // opened.
        if (!secure && !permits.contains(TlsConfiguration.Permit.INSECURE_CONNECTIONS)) {
            throw new IdpNetworkException("Insecure connection refused: " + url.getProtocol());
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The same configured timeout, in milliseconds, applies to connecting and to each read.
        connection.setConnectTimeout(tlsConfiguration.getTimeout());
        connection.setReadTimeout(tlsConfiguration.getTimeout());
        // With redirects turned off, a 3xx answer reaches the status check in exchange instead of
        // being followed.
        connection.setInstanceFollowRedirects(false);
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered, and the default
            // randomness source is used.
            context.init(null, new TrustManager[] {trustManager(permits)}, null);
            https.setSSLSocketFactory(context.getSocketFactory());
            if (permits.contains(TlsConfiguration.Permit.HOSTNAME_MISMATCH)) {
                // The hostname check is replaced only when the HOSTNAME_MISMATCH permit is
                // present.
                https.setHostnameVerifier((host, session) -> true);
            }
        }
        return connection;
    }

    // the pinned certificates when given, else the platform's; a self-signed server certificate passes when permitted
    private X509TrustManager trustManager(List<TlsConfiguration.Permit> permits) throws GeneralSecurityException, IOException {
        KeyStore pinned = null;
        X509Certificate[] certificates = tlsConfiguration.getCertificates();
        // With no pinned certificates, pinned stays null, and factory.init(null) falls back to the
        // platform's default trust store.
        if (certificates != null) {
            pinned = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty key store that is then filled with the pinned
            // certificates.
            pinned.load(null, null);
            for (int i = 0; i < certificates.length; i++) {
                // The aliases are pinned0, pinned1 and so on, in array order.
                pinned.setCertificateEntry("pinned" + i, certificates[i]);
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(pinned);
        X509TrustManager base = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                // The loop keeps the last X509TrustManager the factory returns.
                base = (X509TrustManager) manager;
            }
        }
        final X509TrustManager trusted = base;
        final boolean selfSigned = permits.contains(TlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES);
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                trusted.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    trusted.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    // A failed chain is let through only when self-signed certificates are
                    // permitted, the chain has exactly one certificate, and that certificate
                    // checks out as self-signed; otherwise the original error is rethrown.
                    if (!selfSigned || chain.length != 1 || !isSelfSigned(chain[0])) {
                        throw e;
                    }
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // The accepted issuers are those of the base manager, so the self-signed permit
                // adds none.
                return trusted.getAcceptedIssuers();
            }
        };
    }

    /**
     * A certificate counts as self-signed when it is valid at the current time and its signature
     * verifies with its own public key; any failure of either check returns false.
     */
    private static boolean isSelfSigned(X509Certificate certificate) {
        try {
            certificate.checkValidity();
            certificate.verify(certificate.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }
}
