/*
 * Contract for a store of records, each record a map from name to bytes under a long id. Column
 * supplies the names that a record's map uses. Every operation declares IdpStorageException, so
 * each call must handle storage errors.
 */
package util.keys.instance;

import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.Map;

/**
 * Store of records of named byte values, each record under a numeric id.
 */
public interface KeyValueStore {

    /**
     * Names of the values of a record.
     */
    enum Column {
        NameColumn("name"),
        DataColumn("data");

        private final String name;

        Column(final String name) {
            this.name = name;
        }

        /**
         * Returns the map key stored in a record, which differs from the constant's name:
         * NameColumn gives name and DataColumn gives data.
         */
        public String columnName() {
            return name;
        }
    }

    boolean contains(long id) throws IdpStorageException;

    /**
     * put and update are separate operations on the same map shape; use contains to tell which one
     * applies to an id.
     */
    void put(long id, Map<String, byte[]> values) throws IdpStorageException;

    void update(long id, Map<String, byte[]> values) throws IdpStorageException;

    Map<String, byte[]> get(long id) throws IdpStorageException;

    void remove(long id) throws IdpStorageException;
}
