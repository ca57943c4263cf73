package com.welrotec.idp.mobile.otp.provisioning;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import util.provisioning.ProvisioningPayload;

/**
 * Builder for token provisioning configuration for legacy protocols.
 */
public class LegacyTokenConfigurationBuilder {
    private SecureByteArray codeGeneratorData = null;
    private SecureByteArray deviceUniqueData = null;
    private SecureByteArray simCardUniqueData = null;

    /**
     * LegacyTokenConfiguration creates instance of token configuration for provisioning code generator.
     *
     * @param codeGeneratorData - code generator data needed for provisioning the code generator
     * @param deviceUniqueData - Device unique data
     * @param simCardUniqueData - SIM card unique data
     */
    public LegacyTokenConfigurationBuilder(SecureByteArray codeGeneratorData, SecureByteArray deviceUniqueData, SecureByteArray simCardUniqueData) {
        this.codeGeneratorData = codeGeneratorData;
        this.deviceUniqueData = deviceUniqueData;
        this.simCardUniqueData = simCardUniqueData;
    }

    /**
     * Converts into a provisioning configuration from this object.
     * @return the provisioning configuration
     */
    public ProvisioningConfiguration build() {
        return new ProvisioningPayload(codeGeneratorData, deviceUniqueData, simCardUniqueData);
    }
}
