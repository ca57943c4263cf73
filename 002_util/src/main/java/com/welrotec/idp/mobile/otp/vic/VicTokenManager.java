package com.welrotec.idp.mobile.otp.vic;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;

/**
 * The VIC Token Manager facilitates access to the VIC tokens.
 * VIC is the acronym for: Verification Issuer Code
 */
public interface VicTokenManager extends TokenManager {

    /**
     * Gets an existing provisioned token.
     *
     * @param serialNumber the serial number of the token to retrieve
     * @param <T>          the token type
     * @return the token with the specified serial number.
     * @throws IdpStorageException         if an error occurred while accessing the token store
     * @throws PasswordManagerException    if an error occurred during PIN operation
     * @throws DeviceFingerprintException  if an error occurred during handling of the device fingerprint
     */
    <T extends VicToken> T getToken(String serialNumber)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException;


    /**
     * Gets an existing provisioned token using a security challenge.
     *
     * @param serialNumber     The serial number of the token to retrieve.
     * @param securityChallenge The security challenge
     * @param <T>              the token type
     * @return the token with the specified serial number.
     * @throws IdpStorageException         if an error occurred while accessing the token store
     * @throws PasswordManagerException    if an error occurred during PIN operation
     * @throws DeviceFingerprintException  if an error occurred during handling of the device fingerprint
     */
    <T extends VicToken> T getToken(String serialNumber, byte[] securityChallenge)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException;

    /**
     * Creates a token using the token configuration provided by a client.
     *
     * @param serialNumber         The serial number of the token to be created.
     * @param tokenConfig          The token configuration to be used
     * @param <T>                  The token type to be created
     * @return                     the created token using the configuration provided by a client.
     * @throws IdpStorageException         if an error occurred while accessing the token store
     * @throws PasswordManagerException    if an error occurred during PIN operation
     * @throws DeviceFingerprintException  if an error occurred during handling of the device fingerprint
     * @throws IdpNetworkException         if a network error occurred
     */
    <T extends VicToken> T createToken(String serialNumber, ProvisioningConfiguration tokenConfig)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException;

    /**
     * Creates a token using the token configuration provided by a client and a device fingerprint token policy.
     *
     * @param serialNumber The serial number of the token to be created.
     * @param tokenConfig  The token configuration to be used
     * @param fingerprintTokenPolicy  Token policy for fingerprint.
     * @param <T>          The token type to be created
     * @return             The created token using the configuration provided by a client.
     * @throws IdpStorageException         if an error occurred while accessing the token store
     * @throws PasswordManagerException    if an error occurred during PIN operation
     * @throws DeviceFingerprintException  if an error occurred during handling of the device fingerprint
     * @throws IdpNetworkException         if a network error occurred
     */
    <T extends VicToken> T createToken(String serialNumber, ProvisioningConfiguration tokenConfig, DeviceFingerprintTokenPolicy fingerprintTokenPolicy)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException;
}
