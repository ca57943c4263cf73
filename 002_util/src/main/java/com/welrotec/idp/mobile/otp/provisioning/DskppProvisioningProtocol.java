/*
 * Enum of DSKPP protocol versions, each with an explicit version number. Version 1 is the only
 * one, and getVersion reads it.
 */
package com.welrotec.idp.mobile.otp.provisioning;

/**
 * Versions of the DSKPP provisioning protocol.
 */
public enum DskppProvisioningProtocol {
    PROVISIONING_PROTOCOL_V1(1);

    private final int version;

    DskppProvisioningProtocol(int version) {
        this.version = version;
    }

    /**
     * @return the protocol version number.
     */
    public int getVersion() {
        return version;
    }
}
