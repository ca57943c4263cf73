/*
 * Turns each storage operation of the password manager into calls on a FingerprintSource from
 * CallbackRegistry, wrapping every CryptoException as a PasswordManagerException. Callers open a
 * handle for an alias, apply key bytes through setPassword, then store, read, change the password,
 * close or wipe. Plain byte copies of keys and values are zeroized in finally blocks. Several
 * methods are aliases that only forward to another one.
 */
package util.credential.storage;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.util.ArrayList;
import java.util.List;

import util.device.probe.CodecUtil;
import util.device.probe.SecureBytes;
import util.device.security.vault.CallbackRegistry;
import util.device.security.vault.Config;
import util.device.security.vault.KeyStoreSource;
import util.secure.crypto.api.CryptoException;
import util.secure.crypto.api.FingerprintSource;
import util.secure.crypto.api.ProviderType;

/**
 * Opens the secure storages (vaults) of the password manager: one storage per alias, opened
 * with key bytes (a password or the key data of a password session) and closed again after use.
 * Storage failures are reported as {@link PasswordManagerException}.
 */
final class CryptoProvider {

	/** Sub code of a failed storage operation. */
	static final int STORAGE_ERROR = 3200;

	/** The storage of the given alias, closed. */
	FingerprintSource openKeyHandle(String alias) throws PasswordManagerException {
		try {
			// Each call asks the registry for a handle; nothing is cached here.
			return CallbackRegistry.create(ProviderType.DEFAULT, alias);
		} catch (CryptoException e) {
			throw failure(e);
		}
	}

	/** Same as {@link #openKeyHandle(String)}. */
	FingerprintSource getSource(String alias) throws PasswordManagerException {
		return openKeyHandle(alias);
	}

	/** Opens the storage with the given key bytes. */
	void setPassword(FingerprintSource source, SecureByteArray key) throws PasswordManagerException {
		// toByteArray gives a plain array that the finally block zeroizes whether or not the
		// config is accepted.
		byte[] bytes = key.toByteArray();
		try {
			// The key bytes become the storage config, with the default key store type.
			source.applyConfig(Config.builder(bytes).withType(KeyStoreSource.DEFAULT).toConfig());
		} catch (CryptoException e) {
			throw failure(e);
		} finally {
			CodecUtil.zeroize(bytes);
		}
	}

	/** Same as {@link #setPassword(FingerprintSource, SecureByteArray)}. */
	void store(FingerprintSource source, SecureByteArray key) throws PasswordManagerException {
		setPassword(source, key);
	}

	/** Keeps value under name in the open storage. */
	void storeKey(FingerprintSource source, byte[] name, SecureByteArray value) throws PasswordManagerException {
		byte[] bytes = value.toByteArray();
		// The plain copy of the value is zeroized after put, even when put fails.
		try {
			source.put(name, bytes);
		} catch (CryptoException e) {
			throw failure(e);
		} finally {
			CodecUtil.zeroize(bytes);
		}
	}

	/** Same as {@link #storeKey(FingerprintSource, byte[], SecureByteArray)}. */
	void load(FingerprintSource source, byte[] name, SecureByteArray value) throws PasswordManagerException {
		storeKey(source, name, value);
	}

	/** The value kept under name in the open storage. */
	SecureBytes loadKey(FingerprintSource source, byte[] name) throws PasswordManagerException {
		try {
			// Wraps the bytes read from storage in a SecureBytes, passing true as its second
			// argument.
			return new SecureBytes(source.read(name), true);
		} catch (CryptoException e) {
			throw failure(e);
		}
	}

	/** Same as {@link #loadKey(FingerprintSource, byte[])}. */
	SecureBytes readKey(FingerprintSource source, byte[] name) throws PasswordManagerException {
		return loadKey(source, name);
	}

	boolean isOpen(FingerprintSource source) {
		// Reports the source's own ready state; no exception is mapped here.
		return source.isReady();
	}

	/** Closes the storage. */
	void releaseKey(FingerprintSource source) throws PasswordManagerException {
		try {
			source.close();
		} catch (CryptoException e) {
			throw failure(e);
		}
	}

	/** Same as {@link #releaseKey(FingerprintSource)}. */
	void release(FingerprintSource source) throws PasswordManagerException {
		releaseKey(source);
	}

	/** Deletes the storage with all its values. */
	void destroySession(FingerprintSource source) throws PasswordManagerException {
		try {
			source.wipe();
		} catch (CryptoException e) {
			throw failure(e);
		}
	}

	/**
	 * Moves the values of the storage, open with oldKey, under newKey; the storage is open with
	 * newKey afterwards.
	 */
	void replace(FingerprintSource source, SecureByteArray oldKey, SecureByteArray newKey)
			throws PasswordManagerException {
		List<byte[]> names;
		List<byte[]> values = new ArrayList<>();
		try {
			// All values are read before the storage is cleared, because the names and values must
			// survive the clear to be written back under the new key.
			names = source.listEntries();
			for (byte[] name : names) {
				values.add(source.read(name));
			}
			source.clear();
			// Applies the new key after the clear and before the values are written again, so they
			// are stored under newKey.
			setPassword(source, newKey);
			for (int i = 0; i < names.size(); i++) {
				// Index i of values matches index i of names, because values was filled in the
				// same order.
				source.put(names.get(i), values.get(i));
			}
		} catch (CryptoException e) {
			throw failure(e);
		} finally {
			// Zeroizes the read values on every path, including after a failure part way through.
			for (byte[] value : values) {
				CodecUtil.zeroize(value);
			}
		}
	}

	/** Same as {@link #replace}: the password of the storage changes from oldKey to newKey. */
	void changePassword(FingerprintSource source, SecureByteArray oldKey, SecureByteArray newKey)
			throws PasswordManagerException {
		replace(source, oldKey, newKey);
	}

	/**
	 * Every storage failure maps to the single sub code 3200, keeping the original message and
	 * cause.
	 */
	private static PasswordManagerException failure(CryptoException e) {
		return new PasswordManagerException(STORAGE_ERROR, e.getMessage(), e);
	}
}
