/*
 * Wraps the first X509TrustManager that the platform's default TrustManagerFactory offers, and
 * passes every client check, server check and issuer query to it unchanged. The delegate is
 * fetched once, in the constructor. Construction therefore fails with IllegalStateException if the
 * factory cannot be built or offers no X509 manager. The HttpRequest is only stored in outer and
 * is not used here.
 */
package util.net.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import util.sdk.net.http.HttpRequest;

/*
 * This implementation of X509TrustManager verifies certificates with the platform's default trust manager
 */
class AcceptAllTrustManager implements X509TrustManager {

    final HttpRequest outer;

    private final X509TrustManager platformTrustManager;

    AcceptAllTrustManager(HttpRequest client) {
        outer = client;
        platformTrustManager = defaultTrustManager();
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust anchors.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Reached only when none of the returned managers is an X509TrustManager, because the loop
        // returns the first one it finds.
        throw new IllegalStateException("No X509TrustManager available");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certificate, String str) throws CertificateException {
        platformTrustManager.checkClientTrusted(certificate, str);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certificate, String str) throws CertificateException {
        platformTrustManager.checkServerTrusted(certificate, str);
    }
}
