package com.welrotec.idp.mobile.otp.provisioning;

/**
 * Class to maintain a token provisioning configuration.
 *
 */
public abstract class ProvisioningConfiguration {

    protected int provisioningProtocol;

    protected ProvisioningConfiguration(int provisioningProtocol) {
        this.provisioningProtocol = provisioningProtocol;
    }

    public abstract void wipe();

}
