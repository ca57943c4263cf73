/*
 * Sends one POST through a client built by HttpClientFactory from the endpoint, trust manager and
 * host names of the PinnedClient, together with the TLS configuration. The status, headers and
 * body of the answer come back as a Payload. The connect timeout is set once per request object.
 * The read timeout is given on each send. I/O and client setup failures both surface as
 * HttpException.
 */
package util.sdk.net.http;

import com.welrotec.idp.mobile.core.net.TlsConfiguration;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import util.net.http.ClientSetupException;
import util.net.http.HttpClientFactory;
import util.net.http.Payload;
import util.security.PinnedClient;

/**
 * A POST to the OOB server over the pinned HTTPS client of {@link HttpClientFactory}.
 */
public class HttpRequest {

    private final TlsConfiguration pinStore;
    private final PinnedClient client;
    /**
     * Starts at TlsConfiguration.DEFAULT_TIMEOUT until setTimeout changes it.
     */
    private int timeout = TlsConfiguration.DEFAULT_TIMEOUT;

    public HttpRequest(TlsConfiguration pinStore, PinnedClient client) {
        this.pinStore = pinStore;
        this.client = client;
    }

    /**
     * @param timeout the connect timeout in milliseconds.
     */
    public void setTimeout(int timeout) {
        // Only affects send calls made after this one.
        this.timeout = timeout;
    }

    /**
     * Posts the body to the path below the server endpoint.
     *
     * @param path        the path below the endpoint.
     * @param query       the query string, or null.
     * @param body        the request body.
     * @param contentType the content type of the body.
     * @param headers     the request headers.
     * @param readTimeout the read timeout in milliseconds.
     * @return the status, headers and body of the answer.
     */
    public Payload send(String path, String query, byte[] body, String contentType, Map<String, byte[]> headers,
                        int readTimeout) throws HttpException {
        try {
            URL url = new URL(client.getEndpoint() + "/" + path + (query != null ? "?" + query : ""));
            // A new client is built for every send. Nothing carries over between calls apart from
            // the stored timeout.
            DefaultHttpClient http = HttpClientFactory.create(client.getTrustManager(), null, client.getHostnames(), url, pinStore);
            // Applies the stored connect timeout, then the read timeout of this call, in
            // milliseconds.
            HttpConnectionParams.setConnectionTimeout(http.getParams(), timeout);
            HttpConnectionParams.setSoTimeout(http.getParams(), readTimeout);
            HttpPost post = new HttpPost(url.toString());
            ByteArrayEntity entity = new ByteArrayEntity(body);
            entity.setContentType(contentType);
            post.setEntity(entity);
            for (Map.Entry<String, byte[]> header : headers.entrySet()) {
                // Header bytes are turned into text as ISO-8859-1, so each byte becomes one
                // character.
                post.addHeader(header.getKey(), new String(header.getValue(), Charset.forName("ISO-8859-1")));
            }
            HttpResponse response = http.execute(post);
            Map<String, String> values = new HashMap<String, String>();
            // If the answer repeats a header name, the later value overwrites the earlier one in
            // this map.
            for (Header header : response.getAllHeaders()) {
                values.put(header.getName(), header.getValue());
            }
            // The body is null when the answer has no entity.
            byte[] data = response.getEntity() != null ? EntityUtils.toByteArray(response.getEntity()) : null;
            return new Payload(values, data, response.getStatusLine().getStatusCode(),
                    response.getStatusLine().getReasonPhrase());
        } catch (IOException e) {
            // Both failure types are wrapped with their own message and kept as the cause.
            throw new HttpException(e.getMessage(), e);
        } catch (ClientSetupException e) {
            throw new HttpException(e.getMessage(), e);
        }
    }
}
