/*
 * Hands out one shared KeyStorage, a DefaultKeyStorage built on first request; the synchronized
 * getter keeps concurrent first calls from building two.
 */
package util.storage2;

import util.sdk.internal.keystore.DefaultKeyStorage;

/**
 * Lazily creates the shared key storage.
 */
public final class StorageProvider
{
    private static KeyStorage instance;

    public static synchronized KeyStorage getInstance()
    {
        if (instance == null)
        {
            instance = new DefaultKeyStorage();
        }

        return instance;
    }
}
