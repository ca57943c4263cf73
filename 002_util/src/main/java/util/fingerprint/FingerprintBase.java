/*
 * Base for stores whose key material is derived from the device fingerprint. The constructor fixes
 * the store's file name and its fingerprint source. Subclasses implement readBytes to turn that
 * source into the fingerprint bytes, optionally salted with a salt of the given size.
 */
package util.fingerprint;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.securestorage.IdpSecureStorageException;

/**
 * A store of the application, named by its file, whose key material comes from the device
 * fingerprint: a subclass computes the fingerprint bytes from the fingerprint source.
 */
public abstract class FingerprintBase {

	protected final String fileName;

	protected final DeviceFingerprintSource fingerprintSource;

	protected FingerprintBase(final String fileName, final DeviceFingerprintSource fingerprintSource)
			throws IdpSecureStorageException {
		// Both arguments are required; a null in either aborts construction, so subclasses can use
		// the two fields without null checks.
		if (fileName == null || fingerprintSource == null) {
			throw new IdpSecureStorageException(null, null);
		}
		this.fileName = fileName;
		this.fingerprintSource = fingerprintSource;
	}

	/**
	 * @param flag     whether the fingerprint is salted.
	 * @param saltSize the size of the salt.
	 * @return the fingerprint bytes.
	 */
	protected abstract byte[] readBytes(boolean flag, int saltSize);
}
