/*
 * Keeps named byte-array values per numeric record id in one table, created in the constructor,
 * whose primary key is the pair (id, name). put and update share one transactional write that
 * inserts each map entry with replace-on-conflict, so both add new names and overwrite existing
 * ones without removing names missing from the map. Every public method is synchronized on the
 * instance, and every SQLException is rethrown as IdpStorageException with its message.
 */
package util.storage.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.HashMap;
import java.util.Map;

import util.keys.instance.KeyValueStore;

/**
 * {@link KeyValueStore} in an in-memory SQLite database: one row per value, keyed by record id
 * and value name. Nothing is written to disk, so the values end with the process.
 */
public class SqliteBlobStore implements KeyValueStore {

    private static final String TABLE = "blobs";
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String VALUE = "value";

    private final SQLiteDatabase database;

    public SqliteBlobStore() {
        database = SQLiteDatabase.create(null);
        // The composite primary key is what makes CONFLICT_REPLACE in write overwrite a name
        // already stored for the same id instead of adding a second row.
        database.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER NOT NULL, " + NAME + " TEXT NOT NULL, "
                + VALUE + " BLOB, PRIMARY KEY (" + ID + ", " + NAME + "))");
    }

    @Override
    public synchronized boolean contains(final long id) throws IdpStorageException {
        try (Cursor cursor = database.query(TABLE, new String[]{NAME}, ID + " = ?",
                new String[]{Long.toString(id)}, null, null, null)) {
            // True when at least one row exists for the id, under any name; a put with an empty
            // map writes no rows, so contains still returns false afterwards.
            return cursor.moveToFirst();
        } catch (SQLException e) {
            throw new IdpStorageException(e, e.getMessage());
        }
    }

    @Override
    public synchronized void put(final long id, final Map<String, byte[]> values) throws IdpStorageException {
        write(id, values);
    }

    @Override
    public synchronized void update(final long id, final Map<String, byte[]> values) throws IdpStorageException {
        write(id, values);
    }

    private void write(final long id, final Map<String, byte[]> values) throws IdpStorageException {
        // All rows of one call commit together: if an insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole batch.
        database.beginTransaction();
        try {
            for (Map.Entry<String, byte[]> entry : values.entrySet()) {
                ContentValues row = new ContentValues();
                row.put(ID, id);
                row.put(NAME, entry.getKey());
                row.put(VALUE, entry.getValue());
                database.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new IdpStorageException(e, e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public synchronized Map<String, byte[]> get(final long id) throws IdpStorageException {
        Map<String, byte[]> values = new HashMap<>();
        try (Cursor cursor = database.query(TABLE, new String[]{NAME, VALUE}, ID + " = ?",
                new String[]{Long.toString(id)}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Column 0 is NAME and column 1 is VALUE, following the projection order; an
                // unknown id yields an empty map, never null.
                values.put(cursor.getString(0), cursor.getBlob(1));
            }
        } catch (SQLException e) {
            throw new IdpStorageException(e, e.getMessage());
        }
        return values;
    }

    @Override
    public synchronized void remove(final long id) throws IdpStorageException {
        try {
            // Deletes every name stored for the id; deleting an absent id is not an error.
            database.delete(TABLE, ID + " = ?", new String[]{Long.toString(id)});
        } catch (SQLException e) {
            throw new IdpStorageException(e, e.getMessage());
        }
    }
}
