/*
 * A TlsConfiguration with a 30000 ms timeout, no pinned certificates and no relaxed checks.
 */
package com.welrotec.idp.mobile.core.net;

/**
 * TLS settings of the DSKPP provisioning connection.
 */
public class DskppTlsConfiguration extends TlsConfiguration {

    public DskppTlsConfiguration() {
        super();
    }
}
