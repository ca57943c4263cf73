/*
 * Holds the three secure arrays of a version 1 provisioning and wipes them on request. Opening a
 * session ignores the endpoint URL and returns a ProvisioningDecryptor that is given this object
 * itself, not copies of its arrays. Wiping therefore clears the same arrays the session was
 * handed.
 */
package util.provisioning;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

/**
 * Provisioning configuration of the legacy code generator: the code generator data, the device unique
 * data and the SIM card unique data. Its session decrypts the token data they hold.
 */
public class ProvisioningPayload extends BaseProvisioningConfiguration {
    /**
     * Any of the three arrays may be null; wipe checks each one on its own.
     */
    private final SecureByteArray primaryData;
    private final SecureByteArray parameters;
    private final SecureByteArray tertiaryData;

    public ProvisioningPayload(SecureByteArray primaryData, SecureByteArray parameters, SecureByteArray tertiaryData) {
        super(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion());
        // The arrays are stored by reference, so wipe clears the caller's arrays as well.
        this.primaryData = primaryData;
        this.parameters = parameters;
        this.tertiaryData = tertiaryData;
    }

    /** @return the code generator data. */
    public SecureByteArray getPrimaryData() {
        return primaryData;
    }

    /** @return the device unique data. */
    public SecureByteArray getParameters() {
        return parameters;
    }

    /** @return the SIM card unique data. */
    public SecureByteArray getTertiaryData() {
        return tertiaryData;
    }

    @Override
    public ProvisioningSession2 openSession(String endpointURL) {
        // No connection is made here; endpointURL is not read.
        return new ProvisioningDecryptor(this);
    }

    @Override
    public void wipe() {
        // Each array is wiped only when present, so a payload built with nulls can still be wiped.
        if (primaryData != null) {
            primaryData.wipe();
        }
        if (parameters != null) {
            parameters.wipe();
        }
        if (tertiaryData != null) {
            tertiaryData.wipe();
        }
    }
}
