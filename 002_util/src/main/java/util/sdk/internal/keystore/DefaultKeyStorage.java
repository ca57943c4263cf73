/*
 * Reads the alias names from the platform "AndroidKeyStore" on every call and reports them as a
 * set.
 */
package util.sdk.internal.keystore;

import com.welrotec.idp.mobile.core.IdpStorageException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import util.storage2.KeyStorage;

/**
 * The names of the keys in the Android key store of the application.
 */
public class DefaultKeyStorage implements KeyStorage {

    private static final String PROVIDER = "AndroidKeyStore";

    public DefaultKeyStorage() {
    }

    @Override
    public Set<String> getKeys() throws IdpStorageException {
        try {
            KeyStore keyStore = KeyStore.getInstance(PROVIDER);
            // The key store must be loaded before its aliases can be read. The null argument asks
            // for no load parameters.
            keyStore.load(null);
            // The aliases are copied into a new HashSet, so the caller gets a set it owns.
            return new HashSet<>(Collections.list(keyStore.aliases()));
        } catch (GeneralSecurityException | IOException e) {
            // Key store and I/O failures both surface as IdpStorageException.
            throw new IdpStorageException(e, e.getMessage());
        }
    }

    @Override
    public boolean containsKey(String key) throws IdpStorageException {
        // Loads the key store again on each call.
        return getKeys().contains(key);
    }
}
