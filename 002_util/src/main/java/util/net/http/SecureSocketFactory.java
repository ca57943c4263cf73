/*
 * Builds TLS sockets for the Apache HTTP client from an SSLContext holding one given trust
 * manager, then checks the server certificate against host names after each handshake.
 * connectSocket and the layered createSocket both end in verified. verified handshakes, tries the
 * connected host and then each extra name with the platform's default host name verifier, and
 * closes the socket when none matches.
 */
package util.net.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TLS sockets checked by the given trust manager. After the handshake the server certificate must be
 * valid for the host connected to or for one of the given host names.
 */
final class SecureSocketFactory implements LayeredSocketFactory {
    private final javax.net.ssl.SSLSocketFactory factory;
    private final List<String> hostnames;
    private final HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();

    SecureSocketFactory(TrustManager trustManager, List<String> hostnames) throws ClientSetupException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider pick its default.
            context.init(null, new TrustManager[] {trustManager}, null);
            factory = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new ClientSetupException(e.getMessage(), e);
        }
        // Copied so later changes to the caller's list have no effect; null gives an empty list,
        // leaving only the connected host acceptable.
        this.hostnames = hostnames == null ? new ArrayList<String>() : new ArrayList<>(hostnames);
    }

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort,
                                HttpParams params) throws IOException {
        // A socket passed in must be an SSLSocket, or the cast throws ClassCastException.
        SSLSocket ssl = (SSLSocket) (socket != null ? socket : createSocket());
        if (localAddress != null || localPort > 0) {
            // Binds only when a local address or port is asked for. A negative port is clamped to
            // 0, which lets the system choose, and a null address binds to the wildcard address.
            ssl.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // Both timeouts are in milliseconds, and a value of 0 waits without limit.
        ssl.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        ssl.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        return verified(ssl, host);
    }

    @Override
    public boolean isSecure(Socket socket) {
        return socket instanceof SSLSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return verified((SSLSocket) factory.createSocket(socket, host, port, autoClose), host);
    }

    private Socket verified(SSLSocket socket, String host) throws IOException {
        // Handshaking here establishes the session before it is inspected, so a failed handshake
        // throws before any name is checked.
        socket.startHandshake();
        if (verifier.verify(host, socket.getSession())) {
            return socket;
        }
        for (String name : hostnames) {
            if (verifier.verify(name, socket.getSession())) {
                return socket;
            }
        }
        // Closed before throwing so a rejected connection does not stay open.
        socket.close();
        throw new SSLPeerUnverifiedException(host);
    }
}
