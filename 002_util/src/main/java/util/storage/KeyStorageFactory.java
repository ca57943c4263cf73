/*
 * Lazily creates one shared KeyStorage, a CipherProvider, on the first getInstance call;
 * synchronization stops concurrent first calls from creating two.
 */
package util.storage;

import util.keys.provider.CipherProvider;

public final class KeyStorageFactory {

    private static KeyStorage instance;

    public static synchronized KeyStorage getInstance() {
        if (instance == null) {
            instance = new CipherProvider();
        }
        return instance;
    }
}
