package util.credential.storage;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

import util.credential.core.cipher.CharPairCipher;
import util.crypto.codec2.RandomSource;
import util.idp.core.CodedException;
import util.device.probe.SecureBytes;
import util.secure.crypto.api.FingerprintSource;

/**
 * Access to a secure storage block.
 */
class SecureCredentialStore implements IdProvider {

	private final SecurePrefs settings;

	private final CryptoProvider crypto;

	private final String alias;

	private final String encodedValue;

	private FingerprintSource session;

	private String token;
	private static char keyPart1;
	private static char keyPart2;
	private static char keyPart3;
	private static char keyPart4;
	static {
		keyPart4 = '\uF3D3';
		keyPart2 = '\uE045';
		keyPart1 = '\u78BB';
		keyPart3 = '\uA8DF';
	}

	/**
	 * Create a secure store object which contains a special secure block in storage.
	 *
	 * @param settings preferences storage
	 * @param crypto interface for obtaining crypto
	 * @param encodedValue encoded text to store securely
	 */
	SecureCredentialStore(SecurePrefs settings, CryptoProvider crypto, String encodedValue) {
		super();

		this.settings = settings;
		this.crypto = crypto;

		// generate a new alias
		this.alias = settings.generateId();
		this.encodedValue = encodedValue;

		// No session established yet.
		this.session = null;
		this.token = null;

		persistState();
	}

	/**
	 * Use an existing secure store object.
	 *
	 * @param alias secure block alias to use
	 * @param settings preferences storage
	 * @param crypto interface for accessing crypto
	 */
	SecureCredentialStore(String alias, SecurePrefs settings, CryptoProvider crypto) {
		super();

		this.settings = settings;
		this.crypto = crypto;

		this.alias = alias;
		this.encodedValue = settings.getValue(alias);

		// No session established yet.
		this.session = null;
		this.token = settings.getValueOrNull(alias);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return encodedValue;
	}

	/**
	 * Get the alias of the key that currently protects this store.
	 *
	 * @return token, or null if none is set
	 */
	public String getToken() {
		return token;
	}

	/**
	 * Save an object. This replaces any existing object.
	 *
	 * @param providerProtectionSession session already established
	 *
	 * @throws PasswordManagerException if password manager exception is thrown
	 * @throws CodedException if coded exception is thrown
	 */
	void save(PasswordSession providerProtectionSession) throws PasswordManagerException, CodedException {
		saveWithKey(providerProtectionSession, (byte[]) null);
	}

	/**
	 * Save an object. This replaces any existing object.
	 *
	 * @param providerProtectionSession session already established
	 * @param keyEntropy secure entropy for generating key, or null to choose random
	 *
	 * @throws PasswordManagerException if password manager exception is thrown
	 * @throws CodedException if coded exception is thrown
	 */
	void saveWithKey(PasswordSession providerProtectionSession, byte[] keyEntropy) throws PasswordManagerException, CodedException {
		SecureByteArray tmpKey;
		SecureByteArray keyData;
		byte[] entropy;
		keyData = providerProtectionSession.loadKeyData();
		try {
			if (token != null)
				throw new PasswordManagerException(3203, decodeText("").intern());

			crypto.store(getSession(), keyData);

			tmpKey = null;
			try {
				if (keyEntropy == null) {
					RandomSource rng = new RandomSource();
					entropy = rng.generate(128);
				} else if (keyEntropy.length < 16) {
					throw new PasswordManagerException(3216, decodeText("").intern());
				} else {
					entropy = keyEntropy;
				}
				tmpKey = new SecureBytes(entropy, true);
				crypto.load(getSession(), decodeText("").intern().getBytes(), tmpKey);
			} finally {
				if (tmpKey != null) {
					tmpKey.wipe();
				}
				crypto.release(getSession());
			}

			token = providerProtectionSession.getAlias();
		} finally {
			keyData.wipe();
		}

		persistState();
	}

	/**
	 * Replace the current key material. This requires the old key to be supplied.
	 * @param oldKey session that represents the old key
	 * @param newKey session that represents the new key to replace the old
	 * @throws PasswordManagerException if password manager exception is thrown
	 */
	void replaceCredentials(PasswordSession oldKey, PasswordSession newKey) throws PasswordManagerException {
		SecureByteArray newCredentials;
		SecureByteArray currentCredentials;
		if (token == null) {
			throw new PasswordManagerException(3207, decodeText("").intern());
		}
		currentCredentials = oldKey.loadKeyData();
		newCredentials = newKey.loadKeyData();
		try {
			crypto.store(getSession(), currentCredentials);

			try {
				crypto.replace(getSession(), currentCredentials, newCredentials);
			} finally {
				crypto.release(getSession());
			}

			token = newKey.getAlias();
		} finally {
			currentCredentials.wipe();
			newCredentials.wipe();
		}

		persistState();
	}

	/**
	 * Check if there is user authentication material for unlocking the vault.
	 * @return true if there is an unlock token
	 */
	boolean hasToken() {
		return token != null;
	}

	/**
	 * Store encryption key in secure device storage.
	 *
	 * @param key key to store
	 * @throws PasswordManagerException if password manager exception is thrown
	 */
	void storeKey(SecureByteArray key) throws PasswordManagerException {
		crypto.store(getSession(), key);
	}

	/**
	 * Delete the session from secure storage.
	 *
	 * @throws PasswordManagerException if password manager throws exception
	 */
	void deleteSession() throws PasswordManagerException {
		crypto.release(getSession());
	}

	/**
	 * Load the crypto key from secure storage.
	 *
	 * @return stored key
	 * @throws PasswordManagerException if password manager exception is thrown
	 */
	SecureBytes loadKey() throws PasswordManagerException {
		SecureBytes tmp;
		tmp = crypto.readKey(getSession(), decodeText("").intern().getBytes());
		return tmp;
	}

	/**
	 * Release a session.
	 * @throws PasswordManagerException if password manager exception is thrown
	 */
	synchronized void release() throws PasswordManagerException {
		if (session != null) {
			crypto.destroySession(session);
		}
		if (alias != null) {
			settings.removeEntries(alias);
		}
	}

	// Save this object's entries to the settings store
	private void persistState() {
		settings.storeEntry(alias, encodedValue, token);
	}

	// Lazily obtain the session for this alias
	private synchronized FingerprintSource getSession() throws PasswordManagerException {
		if (session == null) {
			session = crypto.getSource(alias);
		}
		return session;
	}

	// Decodes the text two characters at a time; the first decoded character holds the length
	private static String decodeText(String encoded) {
		int i;
		char[] rc;
		char[] buffer;
		rc = encoded != null ? encoded.toCharArray() : null;
		buffer = new char[rc.length];
		i = 0;
		char[] cs = new char[2];
		while (i < rc.length) {
			cs[0] = rc[i];
			cs[1] = rc[i + 1];
			CharPairCipher.decodePair(cs, keyPart1, keyPart2, keyPart3, keyPart4);
			buffer[i] = cs[0];
			buffer[i + 1] = cs[1];
			i += 2;
		}

		char count = buffer[0];
		return new String(buffer, 1, count);
	}
}
