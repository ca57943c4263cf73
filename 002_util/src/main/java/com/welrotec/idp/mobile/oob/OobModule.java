/*
 * Stateless factory for OOB managers. The core must be configured and handed an OobConfiguration
 * first; createOobManager then passes its arguments to OobManagerImpl, turning the URL into its
 * string form.
 */
package com.welrotec.idp.mobile.oob;

import android.content.Context;

import java.net.URL;
import java.security.PublicKey;

import util.oob.OobManagerImpl;

/**
 * Creates the {@link OobManager} of an Out-of-Band server. Configure the core and hand it an
 * {@link OobConfiguration} first.
 */
public final class OobModule {

    /**
     * Holds no state, so every call gives an equivalent module.
     */
    public static OobModule create() {
        return new OobModule();
    }

    private OobModule() {
    }

    /**
     * @param context       the application context.
     * @param serverUrl     the URL of the OOB server.
     * @param applicationId the ID of the application at the server.
     * @param apiKey        the API key of the application.
     * @param publicKey     the RSA public key (2048 bits or more) of the server.
     * @return the manager of the server's OOB operations.
     * @throws OobException if the connection settings or the key store cannot be set up.
     */
    public OobManager createOobManager(Context context, URL serverUrl, String applicationId, String apiKey,
                                       PublicKey publicKey) throws OobException {
        // toString is called on serverUrl, so a null URL throws NullPointerException before any
        // manager is built.
        return new OobManagerImpl(context, serverUrl.toString(), applicationId, apiKey, publicKey);
    }
}
