/*
 * Stores and loads a byte value under a Credential. Both methods report storage, password manager,
 * device fingerprint and coded failures to the caller as checked exceptions.
 */
package util.sdk.crypto.storage;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.idp.core.CodedException;
import util.store.Credential;

/**
 * Storage of values under their credential.
 */
public interface Store {

    /**
     * Returns the value stored under the credential.
     */
    byte[] load(Credential credential) throws IdpStorageException, PasswordManagerException,
            DeviceFingerprintException, CodedException;

    /**
     * Stores the value under the credential.
     */
    void store(Credential credential, byte[] value) throws IdpStorageException, PasswordManagerException,
            DeviceFingerprintException, CodedException;
}
