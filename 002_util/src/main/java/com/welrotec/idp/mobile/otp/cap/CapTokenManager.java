package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;

/**
 * <p>This manager offers utilities methods to create and retrieve Cap tokens.</p>
 *
 */
public interface CapTokenManager extends TokenManager {
    /**
     * Retrieves a Cap token with a given ID.
     *
     * @param tokenId ID of the token to retrieve.
     * @param <T> base class of the token to retrieve.
     * @return the specified token.
     * @throws IdpStorageException If the required resource could not be read.
     * @throws PasswordManagerException If an unexpected error occurred while retrieving the password from
     *                                  {@link com.welrotec.idp.mobile.core.passwordmanager.PasswordManager}.
     * @throws DeviceFingerprintException If the device fingerprint could not be verified.
     */
    <T extends CapToken> T getToken(String tokenId) throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException;

    /**
     * Retrieves a CAP token with a given ID.
     *
     * @param tokenId ID of the token to retrieve.
     * @param password protected password of the token to retrieve.
     * @param <T> base class of the token to retrieve.
     * @return the specified token.
     * @throws IdpStorageException If the required resource could not be read.
     * @throws PasswordManagerException If an unexpected error occurred while retrieving the password from
     *                                  {@link com.welrotec.idp.mobile.core.passwordmanager.PasswordManager}.
     * @throws DeviceFingerprintException If the device fingerprint could not be verified.
     */
    <T extends CapToken> T getToken(String tokenId, byte[] password) throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException;

    /**
     * Retrieves a Cap token with a given User Token ID.
     *
     * @param userTokenId - integer UserTokenID of the token to retrieve.
     * @param <T> base class of the token to retrieve.
     * @return the specified token.
     * @throws IdpStorageException If the required resource could not be read.
     * @throws PasswordManagerException If an unexpected error occurred while retrieving the password from
     *                                  {@link com.welrotec.idp.mobile.core.passwordmanager.PasswordManager}.
     * @throws DeviceFingerprintException If the device fingerprint could not be verified.
     */
    <T extends CapToken> T getTokenWithUserTokenId(int userTokenId) throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException;

    /**
     * Retrieves a CAP token with a given User Token Id.
     *
     * @param userTokenId ID of the token to retrieve.
     * @param password protected password of the token to retrieve.
     * @param <T> base class of the token to retrieve.
     * @return the specified token.
     * @throws IdpStorageException If the required resource could not be read.
     * @throws PasswordManagerException If an unexpected error occurred while retrieving the password from
     *                                  {@link com.welrotec.idp.mobile.core.passwordmanager.PasswordManager}.
     * @throws DeviceFingerprintException If the device fingerprint could not be verified.
     */
    <T extends CapToken> T getTokenWithUserTokenId(int userTokenId, byte[] password) throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException;


    /**
     * Creates a new Cap token with a given ID.
     *
     * @param tokenId                new token's ID.
     * @param provisioningConfiguration token configuration to be used.
     * @param <T> base class of the token to create.
     * @return the specified token.
     * @throws IdpStorageException If the required resource could not be read.
     * @throws PasswordManagerException If an unexpected error occurred while retrieving the password from
     *                                  {@link com.welrotec.idp.mobile.core.passwordmanager.PasswordManager}.
     * @throws DeviceFingerprintException If the device fingerprint could not be verified.
     * @throws IdpNetworkException        If the token provisioning failed.
     */
    <T extends CapToken> T createToken(String tokenId, ProvisioningConfiguration provisioningConfiguration)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException;

    /**
     * Creates a new Cap token with a given ID and policy
     *
     * @param tokenId                     new token's ID.
     * @param provisioningConfiguration   token configuration to be used.
     * @param deviceFingerprintTokenPolicy token policy to be used.
     * @param <T> base class of the token to create.
     * @return the specified token.
     * @throws IdpStorageException If the required resource could not be read.
     * @throws PasswordManagerException If an unexpected error occurred while retrieving the password from
     *                                  {@link com.welrotec.idp.mobile.core.passwordmanager.PasswordManager}.
     * @throws DeviceFingerprintException If the device fingerprint could not be verified.
     * @throws IdpNetworkException        If the token provisioning failed.
     */
    <T extends CapToken> T createToken(String tokenId,
                                       ProvisioningConfiguration provisioningConfiguration,
                                       DeviceFingerprintTokenPolicy deviceFingerprintTokenPolicy)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException;


    /**
     * Asynchronously creates a new Cap token with a given ID and policy.
     *
     * @param tokenId                     new token's ID.
     * @param provisioningConfiguration   token configuration to be used.
     * @param deviceFingerprintTokenPolicy token policy to be used.
     * @param callback                    object used to send the result back to the caller.
     */
    void createToken(
        String tokenId,
        ProvisioningConfiguration provisioningConfiguration,
        DeviceFingerprintTokenPolicy deviceFingerprintTokenPolicy,
        TokenCreationCallback callback);

    /**
     * Asynchronously creates a new Low Platform Coupling CAP token with a given ID.
     *
     * @param tokenId                     new token's ID.
     * @param provisioningConfiguration   token configuration to be used.
     * @param callback                    object used to send the result back to the caller.
     */
    void createLowPlatformCouplingToken(
        String tokenId,
        ProvisioningConfiguration provisioningConfiguration,
        TokenCreationCallback callback);

}
