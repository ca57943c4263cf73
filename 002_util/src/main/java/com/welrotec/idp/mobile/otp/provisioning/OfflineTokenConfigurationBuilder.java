package com.welrotec.idp.mobile.otp.provisioning;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import util.device.probe.SecureBytes;
import util.provisioning.ProvisioningKeySet;

/**
 * Builder for token provisioning configuration for offline provisioning.
 *
 */
public class OfflineTokenConfigurationBuilder {
    private MobileProvisioningProtocol provisioningProtocol = null;
    private SecureBytes sessionKey = null;
    private SecureBytes hmacKey = null;
    private SecureBytes provisioningResponse = null;
    /**
     * Creates an instance of Offline token configuration.
     * @param provisioningProtocol   provisioning protocol
     * @param sessionKey        session key
     * @param provisioningResponse   provisioning response
     */
    public OfflineTokenConfigurationBuilder(MobileProvisioningProtocol provisioningProtocol, SecureByteArray sessionKey, SecureByteArray provisioningResponse) {
        this(provisioningProtocol, sessionKey, null, provisioningResponse);
    }

    /**
     * Creates an instance of Offline token configuration.
     *
     * @param provisioningProtocol   provisioning protocol
     * @param sessionKey        session key
     * @param hmacKey                   HMAC key
     * @param provisioningResponse   provisioning response
     */
    public OfflineTokenConfigurationBuilder(MobileProvisioningProtocol provisioningProtocol, SecureByteArray sessionKey, SecureByteArray hmacKey, SecureByteArray provisioningResponse) {
        this.provisioningProtocol = provisioningProtocol;

        this.sessionKey = (SecureBytes) sessionKey;
        this.hmacKey = (SecureBytes) hmacKey;
        this.provisioningResponse = (SecureBytes) provisioningResponse;
    }

    /**
     * Creates configuration object.
     * @return the provisioning configuration
     */
    public ProvisioningConfiguration build() {
        return hmacKey == null ?
                new ProvisioningKeySet(provisioningProtocol.getVersion(), sessionKey, provisioningResponse) :
                new ProvisioningKeySet(provisioningProtocol.getVersion(), sessionKey, hmacKey, provisioningResponse);
    }
}
