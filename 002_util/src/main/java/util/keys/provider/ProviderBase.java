package util.keys.provider;

import util.storage.ExtendedKeyStorage;

/**
 * Base provider extending {@link SecureKeyStore} with the
 * {@link ExtendedKeyStorage} contract.
 */
public class ProviderBase extends SecureKeyStore implements ExtendedKeyStorage {

    public ProviderBase(final String keyRepositoryID, final String keyID,
            final String pairKeyID) {
        super(keyRepositoryID, keyID, pairKeyID);
    }
}
