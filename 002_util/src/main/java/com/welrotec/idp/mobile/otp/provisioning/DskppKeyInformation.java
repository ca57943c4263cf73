package com.welrotec.idp.mobile.otp.provisioning;

import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * What the DSKPP server reports about the key it has provisioned. Any value the server did not send is null.
 */
public class DskppKeyInformation {
    private final SecureString credential;
    private final SecureString serverKey;
    private final SecureString serverUrl;
    private final SecureString activationCode;
    private final SecureString accountId;
    private final SecureString deviceId;
    private final SecureString label;

    public DskppKeyInformation(SecureString credential, SecureString serverKey, SecureString serverUrl,
                               SecureString activationCode, SecureString accountId, SecureString deviceId,
                               SecureString label) {
        this.credential = credential;
        this.serverKey = serverKey;
        this.serverUrl = serverUrl;
        this.activationCode = activationCode;
        this.accountId = accountId;
        this.deviceId = deviceId;
        this.label = label;
    }

    public SecureString getCredential() {
        return credential;
    }

    public SecureString getServerKey() {
        return serverKey;
    }

    public SecureString getServerUrl() {
        return serverUrl;
    }

    public SecureString getActivationCode() {
        return activationCode;
    }

    public SecureString getAccountId() {
        return accountId;
    }

    public SecureString getDeviceId() {
        return deviceId;
    }

    public SecureString getLabel() {
        return label;
    }
}
