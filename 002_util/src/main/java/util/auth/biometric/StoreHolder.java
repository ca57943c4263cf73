/*
 * Lazily creates one BlobDatabase as the shared SecretStore; the class lock keeps concurrent first
 * calls from creating two.
 */
package util.auth.biometric;

public final class StoreHolder {
    private static SecretStore instance;

    public static synchronized SecretStore getInstance() {
        if (instance == null) {
            instance = new BlobDatabase();
        }
        return instance;
    }

}
