/*
 * Declares the single call that returns the stored bytes for a credential, which may fail with
 * storage, password manager, fingerprint or coded errors.
 */
package util.store;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.idp.core.CodedException;

public interface CredentialReader {

	byte[] read(Credential credential) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException;
}
