/*
 * Immutable TLS settings. Every constructor ends in the four-argument one, which fills in the
 * defaults and copies the arrays. A null certificates array means that nothing is pinned. permits
 * is never null.
 */
package com.welrotec.idp.mobile.core.net;

import java.security.cert.X509Certificate;

/**
 * Settings of the secure connections the SDK opens: connection timeout, pinned server
 * certificates, and the checks that may be relaxed.
 */
public class TlsConfiguration {

    /**
     * Checks of a secure connection that may be relaxed.
     */
    public enum Permit {
        HOSTNAME_MISMATCH,
        INSECURE_CONNECTIONS,
        SELF_SIGNED_CERTIFICATES
    }

    /**
     * Connection timeout in milliseconds used when none is given.
     */
    public static final int DEFAULT_TIMEOUT = 30000;

    private final int timeout;
    private final X509Certificate[] certificates;
    private final Permit[] permits;

    /**
     * Defaults: a 30000 ms timeout, nothing pinned and no check relaxed.
     */
    public TlsConfiguration() {
        this(DEFAULT_TIMEOUT, null, new Permit[0]);
    }

    public TlsConfiguration(int timeout, Permit... permits) {
        this(timeout, null, permits);
    }

    public TlsConfiguration(X509Certificate[] certificates, Permit... permits) {
        this(DEFAULT_TIMEOUT, certificates, permits);
    }

    public TlsConfiguration(int timeout, X509Certificate[] certificates, Permit... permits) {
        // Stored as given; there is no range check, so zero or negative values are kept.
        this.timeout = timeout;
        // Null stays null rather than becoming empty, so getCertificates can tell "none pinned"
        // apart from an empty array.
        this.certificates = certificates == null ? null : certificates.clone();
        // Null becomes an empty array, which lets getPermits clone without a null check.
        this.permits = permits == null ? new Permit[0] : permits.clone();
    }

    /**
     * @return the connection timeout in milliseconds.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @return the pinned server certificates, or null when none are pinned.
     */
    public X509Certificate[] getCertificates() {
        // Returns a copy, so callers cannot change the pinned set.
        return certificates == null ? null : certificates.clone();
    }

    /**
     * @return the relaxed checks.
     */
    public Permit[] getPermits() {
        // Always returns a copy, and never null.
        return permits.clone();
    }
}
