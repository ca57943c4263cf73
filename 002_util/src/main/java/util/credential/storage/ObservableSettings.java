/*
 * Gives one storage block per service id, all protected by the key data of a single shared
 * password session. The constructor rebuilds the stores from the aliases saved in the registry.
 * openSession creates or loads the session, and getSecret refuses to run until it has. Each secret
 * read opens its store with the session's key data, takes the key and closes the store again.
 * Removal notifies observers with the service id. All public methods synchronize on this object.
 */
package util.credential.storage;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import util.device.probe.SecureBytes;
import util.idp.core.CodedException;

/**
 * The password store of the SDK: one secure storage block ({@link SecureCredentialStore}) per
 * service id, each holding a key of that service and protected by the key data of the
 * application password ({@link PasswordSession}). A secret is created the first time its
 * service id is read. Observers are told the service id of every secret removed.
 */
public class ObservableSettings extends Observable implements Marker, SecretStore {

	private final SecurePrefs registry;
	private final CryptoProvider crypto;
	/**
	 * Keyed by service id; entries loaded at construction use the id their store reports.
	 */
	private final Map<String, SecureCredentialStore> stores = new HashMap<>();
	private PasswordSession session;

	public ObservableSettings() throws PasswordManagerException {
		registry = new SecurePrefs();
		crypto = new CryptoProvider();
		for (String alias : registry.getSavedKeys()) {
			SecureCredentialStore store = new SecureCredentialStore(alias, registry, crypto);
			stores.put(store.getId(), store);
		}
	}

	/**
	 * The password session of the store: the one saved before, or a new one without password.
	 */
	synchronized PasswordSession openSession() throws PasswordManagerException, CodedException {
		// Created once and then reused; later calls return the same session.
		if (session == null) {
			Set<String> aliases = registry.getCachedKeys();
			if (aliases.isEmpty()) {
				session = new PasswordSession(registry, crypto, null, null, false);
			} else {
				// When several cached aliases exist, only the first one the set's iterator returns
				// is used.
				session = new PasswordSession(registry, crypto, aliases.iterator().next());
			}
		}
		return session;
	}

	@Override
	public synchronized SecureByteArray getSecret(String serviceId) throws PasswordManagerException {
		// openSession must have run first; until then every read fails with STORAGE_ERROR and no
		// message.
		if (session == null) {
			throw new PasswordManagerException(CryptoProvider.STORAGE_ERROR, null);
		}
		SecureCredentialStore store = stores.get(serviceId);
		try {
			// The first read of a service id creates its store and saves it against the session
			// before caching it.
			if (store == null) {
				store = new SecureCredentialStore(registry, crypto, serviceId);
				store.save(session);
				stores.put(serviceId, store);
			}
		} catch (CodedException e) {
			throw new PasswordManagerException(CryptoProvider.STORAGE_ERROR, e.getMessage(), e);
		}
		// Each read opens the store with the session's key data, loads the key and closes the
		// store again.
		SecureBytes keyData = session.loadKeyData();
		try {
			store.storeKey(keyData);
			return store.loadKey();
		} finally {
			// Runs even when loading fails, so the store's session is deleted and the key data
			// wiped on every path.
			store.deleteSession();
			keyData.wipe();
		}
	}

	@Override
	public synchronized void removeSecret(String serviceId) throws PasswordManagerException {
		// The store is removed first, so a second call for the same id does nothing and notifies
		// no one.
		SecureCredentialStore store = stores.remove(serviceId);
		if (store != null) {
			store.release();
			// Observable only notifies observers after setChanged, so this call must come first.
			setChanged();
			notifyObservers(serviceId);
		}
	}
}
