/*
 * Declares read access to a key or data object: header fields such as tag, version, length, offset
 * and count, status and lock state with attempt and retry counters, and contents as payload,
 * secret, raw bytes or an index array. KeyHandleFactory hands out NativeDataReader instances
 * through this type. Most getters declare the same four checked exceptions; getPayload declares
 * only IdpException and getRawBytes declares none, so raw bytes can be read without handling
 * failures.
 */
package util.fingerprint.model;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.idp.core.CodedException;

public interface KeyMaterial {
    byte getTag() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException;

    byte getVersion() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException;

    int getLength() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException;

    int getOffset() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException;

    int getCount() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException;

    int getStatus() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException;

    byte[] getPayload() throws IdpException;

    byte[] getSecret() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException;

    int[] getIndexes() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException;

    byte[] getRawBytes();

    int getAttempts() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, CodedException;

    boolean isLocked() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, CodedException;

    int getRetryCount() throws DeviceFingerprintException, PasswordManagerException, IdpStorageException, CodedException;
}
