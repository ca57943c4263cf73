/*
 * Wraps a native cookie pointer as a NativeDataReader; all construction is done by the superclass,
 * whose storage, password-manager and fingerprint exceptions pass straight through.
 */
package util.nativecall;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.sun.jna.Pointer;

import util.crypto.cipher.NativeDataReader;

public class PointerHandle extends NativeDataReader {

	public PointerHandle(Pointer cookie)
			throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
		super(cookie);
	}

}
