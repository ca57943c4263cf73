package util.keys.instance;

import util.storage.sqlite.SqliteBlobStore;

public final class InstanceHolder {

    /**
     * Shared instance, created as a {@link SqliteBlobStore}.
     */
    private static KeyValueStore instance;

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return the shared <code>KeyValueStore</code>.
     */
    public static synchronized KeyValueStore getInstance() {
        if (instance == null) {
            instance = new SqliteBlobStore();

        }
        return instance;
    }
}
