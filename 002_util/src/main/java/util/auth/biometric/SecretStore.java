package util.auth.biometric;

import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Store of the biometric secrets: one row of blobs per key name (BlobDatabase keeps them in
 * SQLite; StoreHolder hands out the shared instance).
 */
public interface SecretStore {

    /**
     * The columns of a row. putBlobs needs KEY, VALUE, IV, TAG, DATA, SALT and NONCE and fills
     * NAME itself.
     */
    enum Column {
        KEY, NAME, VALUE, IV, TAG, DATA, NONCE, SALT, HASH, VERSION, CREATED, UPDATED;

        /** @return the name of the column in the table, also the key of the row maps */
        public String getColumnName() {
            return name().toLowerCase(Locale.US);
        }
    }

    /** @return the key names of all rows */
    Set<String> getKeys() throws IdpStorageException;

    /** @return all blobs of the row of the key name, by column name */
    Map<String, byte[]> getBlobs(String keyName) throws IdpStorageException;

    /** @return the blob of one column of the row of the key name */
    byte[] getBlob(String keyName, String columnName) throws IdpStorageException;

    /** Adds a row for the key name with the given blobs, by column name. */
    void putBlobs(String keyName, Map<String, byte[]> blobs) throws IdpStorageException;

    /** @return whether a row of the key name was removed */
    boolean remove(String keyName) throws IdpStorageException;

    /** @return whether there is a row for the key name */
    boolean contains(String keyName) throws IdpStorageException;
}
