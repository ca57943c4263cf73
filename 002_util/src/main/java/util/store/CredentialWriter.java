/*
 * Declares the storing call that puts a byte array under a credential, with the same four checked
 * failure types as the reader.
 */
package util.store;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.idp.core.CodedException;

public interface CredentialWriter {

	void write(Credential credential, byte[] bytes) throws IdpStorageException, PasswordManagerException,
			DeviceFingerprintException, CodedException;
}
