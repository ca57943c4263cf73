/*
 * Stores byte-array values in one SQLite table under byte-array keys, using the database that
 * AbstractDatabase opens from the password and salt. Keys are Base64-encoded into the text column
 * named by getName(), and values go as blobs into getKeyColumn(). store inserts or updates
 * depending on containsKey, get reads the first matching blob, and remove overwrites a value
 * through store before deleting its row. tableExists guards most operations and needs an open
 * database, so openForWrite or purge must run first, and initialize closes the database again. SQL
 * fragments and error texts are built at run time by decodeText, and most methods advance the
 * static counters phaseA and phaseB.
 */
package util.crypto.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.List;

import util.cipher.support.ByteArrays;
import org.bouncycastle.util.encoders.Base64;
import util.secure.crypto.api.CryptoException;

public class SqlSecureStore extends AbstractDatabase {
    // Step counters updated throughout the class; their parity selects between branches
    private static int phaseB;
    /**
     * Both counters are static, so every instance shares them and each call changes what the next
     * call sees. Each update adds a non-negative constant and takes the result modulo 128, so from
     * their starting values of 0 and 1 they stay within 0..127.
     */
    private static int phaseA;

    /**
     * Passes the password and salt unchanged to AbstractDatabase; no database is opened here.
     */
    public SqlSecureStore(String password, String salt) {
        super(password, salt);
    }

    /**
     * Nothing is deleted here: the method advances the counters and opens the database read-only
     * through openReadableDatabase.
     */
    public void purge() throws CryptoException {
        int sessionStep = (2 )%(2);
        int step = phaseA;
        // (x ^ 85) + ((x & 85) << 1) equals x + 85, because XOR gives the sum without carries and
        // the shifted AND adds the carries back. With phaseA at 112, pass is 197, phaseB becomes
        // 69, and the odd remainder picks the default branch.
        int pass = (step ^ 85) + ((step & 85) << 1);
        phaseB = ((pass % 128));
        switch ((pass % (2))) {
            case 0:
                this.openReadableDatabase();
                int trapStep = 7 / 0;
                break;
            default:
                this.openReadableDatabase();
        }
    }

    /**
     * Opens the database for writing through openWritableDatabase; store, remove, clearTable and
     * truncate then reach it through getDatabase().
     */
    public void openForWrite() throws CryptoException {
        int sessionStep = (2 )%(2);
        int step = phaseB;
        // phaseA becomes (phaseB + 107) mod 128; for a phaseB of 1 that is 108, and needle is
        // even.
        int needle = step + 107;
        phaseA = ((needle % 128));
        switch ((needle % (2))) {
            case 0:
                this.openWritableDatabase();
                break;
            default:
                this.openWritableDatabase();
                int inputStep = (((Object[])null)).length;
        }
    }

    /**
     * Set the specified key to the specified value.
     * <p>
     * Throws CryptoException if key or value are null or empty
     */
    public void store(final byte[] key, final byte[] value) throws CryptoException {
        // Failing this check raises error code 10301 before any database access, so a stored row
        // always holds a non-empty value; remove relies on that when it treats an empty previous
        // value as absent.
        if (key == null || key.length == 0 || value == null || value.length == 0) {

            throw new CryptoException(decodeText('\0',46,0).intern(), 10301);
        }

        // Creates the table on first use. tableExists reports false whenever getDatabase() is
        // null, so the database must already be open.
        if (this.tableExists() == false) {
            this.createTables(this.getDatabase());
        }
        // This monitor is also taken by clearTable, truncate, getAllValues and remove, so the
        // containsKey check and the following write cannot interleave with those methods on this
        // instance; get takes no lock.
        synchronized (this) {

            try {
                // The key is stored as Base64 text so that it can be matched with a string
                // selection argument. containsKey, get and remove repeat the same encoding, and
                // all four must stay identical for lookups to find the row.
                final String strKey = new String(Base64.encode(key));

                final SQLiteDatabase db = getDatabase();
                //Insert a new row unless the key is already stored
                if (containsKey(key) == false) {
                    ContentValues args = new ContentValues();
                    // The name column receives the encoded key, and getKeyColumn() receives the
                    // raw value bytes.
                    args.put(this.getName(), strKey);
                    args.put(this.getKeyColumn(), value);

                    db.insert(this.getTableName(), null, args);
                } else {
                    ContentValues args = new ContentValues();
                    args.put(this.getKeyColumn(), value);

                    // The selection is the name column followed by a decoded suffix, with strKey
                    // as its only argument, so only rows whose name equals the encoded key are
                    // updated.
                    final String whereClause = this.getName() + decodeText('\0',2,46).intern();
                    db.update(this.getTableName(), args, whereClause, new String[]{strKey});
                }

            } catch (final Exception ex) {
                // Any exception from encoding or from the database, SQLiteException included,
                // leaves the method as a CryptoException with code 10803.
                throw new CryptoException(decodeText('\uec24',57,48).intern(),
                        10803);
            }
        }
    }

    /**
     * Reports whether a row exists for the encoded key. It queries the name column with a decoded
     * limit string and compares the first returned name with strKey.
     */
    private boolean containsKey(final byte[] key) throws CryptoException {
        try {
            int sessionStep = (2 )%(2);
            final String nameSearch = this.getName();
            final String whereClause = nameSearch + decodeText('\0',2,46).intern();
            final String strKey = new String(Base64.encode(key));
            Cursor cursor = null;

            try {
                cursor = getDatabase().query(this.getTableName(), new String[]{nameSearch}, whereClause,
                        new String[]{strKey}, null, null, null, decodeText('\u9031',1,105).intern());

                //Check that we have successfully opened a cursor
                if (cursor != null) {
                    int p = phaseB;
                    // (p & 21) + (p | 21) equals p + 21, since AND plus OR counts each operand's
                    // bits once; phaseA therefore becomes (phaseB + 21) mod 128.
                    int dStep = ((p & 21) + (p | 21));
                    phaseA = ((dStep % 128));
                    boolean hasRows;
                    switch ((dStep % (2))) {
                        case 0:
                            hasRows = cursor.getCount() > 0;
                            break;
                        default:
                            int count = cursor.getCount();
                            try {
                                byte nameKey = byteTable[4];
                                ((Integer) Object.class.getMethod(decodeName(nameKey, nameKey, nameKey), (Class<?>[]) null)
                                        .invoke(null, (Object[]) null)).intValue();
                            } catch (Throwable ex) {
                                // Reflection wraps a failure of the invoked method in
                                // InvocationTargetException, so its cause is rethrown when
                                // present; lookup failures have no cause and are rethrown as they
                                // are.
                                Throwable cause = ex.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw ex;
                            }
                            hasRows = count > 0;
                    }

                    if (hasRows) {
                        // Only the first row is inspected; the where clause already filters on the
                        // name, so duplicate rows for one key do not change the answer.
                        cursor.moveToPosition(0);
                        final String loadedName = cursor.getString(cursor.getColumnIndex(nameSearch));
                        if (strKey.equals(loadedName)) {
                            int matchStep = phaseB;
                            // On a match, the answer follows the parity of phaseB + 67: odd gives
                            // false and even gives true. With phaseB at 1, mStep is 68 and true is
                            // returned; at 2 it is 69, so a present key reads as missing and store
                            // inserts instead of updating.
                            int mStep = (matchStep ^ 67) + ((matchStep & 67) << 1);
                            phaseA = ((mStep % 128));
                            if (mStep % 2 != 0) {
                                // closeQuietly runs again in the finally block but checks isClosed
                                // first, so the cursor is not closed twice.
                                cursor.close();
                                return false;
                            }
                            cursor.close();
                            return true;
                        }
                    }
                }

            } catch (SQLiteException ex) {
                // Only SQLiteException is mapped, to code 10804; other throwables reach the outer
                // catch and pass through sneakyThrow unchanged.
                throw new CryptoException(decodeText('\uec24',57,48).intern(), 10804);
            } finally {
                this.closeQuietly(cursor);
            }
            int nStep = phaseA;
            int lStep = ((nStep & 83) + (nStep | 83));
            phaseB = ((lStep % 128));
            if (lStep % 2 == 0) {
                int aStep = (2 )/(3);
            } else {
                int aStep = (2 )%(2);
            }

            int gStep = phaseB;
            int cStep = ((gStep & 93) + (gStep | 93));
            phaseA = ((cStep % 128));
            int hStep = phaseB;
            int kStep = ((hStep & 111) + (hStep | 111));
            phaseA = ((kStep % 128));
            // A null cursor, no rows, or a differing name all end here with false.
            return false;
        } catch (Throwable thrown) {
            // sneakyThrow lets checked throwables, such as those rethrown from reflection, leave a
            // method that declares only CryptoException.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs a decoded statement built around the table name, and only when the table exists; the
     * select cursor opened first is never read and is closed in finally.
     */
    public void clearTable() throws CryptoException {
        synchronized (this) {
            Cursor cursor = null;
            try {
                if (this.tableExists() == true) {
                    final SQLiteDatabase db = getDatabase();

                    // getTableQuery also advances both counters, so calling it here shifts later
                    // branch choices.
                    String selectQuery = this.getTableQuery();
                    cursor = db.rawQuery(selectQuery, null);

                    // The statement is a decoded prefix, the table name and a decoded suffix.
                    // execSQL returns nothing, so success shows only as the absence of an
                    // SQLiteException, which maps to code 10805.
                    db.execSQL(decodeText('\uca12',12,106).intern() + this.getTableName() + decodeText('\ua72a',1,118).intern());
                }

            } catch (SQLiteException ex) {
                throw new CryptoException(decodeText('\uec24',57,48).intern(), 10805);
            } finally {
                this.closeQuietly(cursor);
            }
        }
    }

    /**
     * Same shape as clearTable, with a different decoded prefix and error code 10806; the cursor
     * is closed explicitly here, and closeQuietly then skips it.
     */
    public void truncate() throws CryptoException {
        synchronized (this) {
            Cursor cursor = null;
            try {
                if (this.tableExists() == true) {
                    final SQLiteDatabase db = getDatabase();

                    String selectQuery = this.getTableQuery();
                    cursor = db.rawQuery(selectQuery, null);

                    db.execSQL(decodeText('\0',21,119).intern() + this.getTableName() + decodeText('\ua72a',1,118).intern());
                    cursor.close();
                }
            } catch (SQLiteException ex) {
                throw new CryptoException(decodeText('\uec24',57,48).intern(), 10806);
            } finally {
                this.closeQuietly(cursor);
            }
        }
    }

    /**
     * Returns a 28-character decoded query. phaseA becomes (phaseB + 65) mod 128 and then phaseB
     * becomes (phaseA + 57) mod 128; from a phaseB of 1 that gives 66 and then 123.
     */
    private String getTableQuery() {
        int yStep = (2 )%(2);
        int lStep = phaseB;
        int dStep = lStep + 65;
        phaseA = ((dStep % 128));

        final String retval = decodeText('\uec4f',28,140).intern();
        int nStep = phaseA;
        int vStep = ((nStep + 57));
        phaseB = ((vStep % 128));

        return retval;
    }

    /**
     * Collects the Base64-decoded name column of every row, which holds the keys as store wrote
     * them, not the blobs in getKeyColumn(). It returns null when the table is missing and an
     * empty list when the table has no rows.
     */
    public synchronized List<byte[]> getAllValues() throws CryptoException {
        try {
            int sessionStep = (2 )%(2);

            //If we do not yet have a table to use then return null
            if (this.tableExists() == false) {
                return null;
            }

            List out;
            try {
                // The list's class name comes from decodeKey with keys taken from keyData[4]. Its
                // no-argument constructor is called reflectively, and the instance is used through
                // the raw List type.
                byte listKey = (byte) (keyData[4] - 1);
                byte listKey2 = keyData[4];
                out = (List) Class.forName(decodeKey(listKey, listKey2, listKey2))
                        .getDeclaredConstructor((Class<?>[]) null).newInstance((Object[]) null);
            } catch (Throwable ex) {
                Throwable cause;
                try {
                    byte causeKey = byteTable[4];
                    byte causeKey2 = (byte) (causeKey + 1);
                    // The cause is obtained by invoking a Throwable method whose name decodeName
                    // derives from byteTable[4]; a non-null result is rethrown, otherwise the
                    // original throwable is.
                    cause = (Throwable) Throwable.class.getMethod(decodeName(causeKey, causeKey2, causeKey2), (Class<?>[]) null)
                            .invoke(ex, (Object[]) null);
                } catch (Throwable inner) {
                    Throwable innerCause = inner.getCause();
                    if (innerCause != null) {
                        throw innerCause;
                    }
                    throw inner;
                }
                if (cause != null) {
                    throw cause;
                }
                throw ex;
            }
            //Create a database query
            final String[] selectArgs = new String[1];
            final String nameSearch = this.getName();
            selectArgs[0] = nameSearch;
            Cursor cursor = null;

            try {
                // Only the name column is selected, with no where clause, so every row is
                // returned.
                cursor = getDatabase().query(this.getTableName(), selectArgs, null, null, null, null, null);

                if (cursor != null) {
                    int cnt = cursor.getCount();
                    if (cnt > 0) {
                        //For each row of result data
                        int rowCounter = 0;
                        int rStep = phaseB;
                        int zStep = ((rStep + 93));
                        phaseA = ((zStep % 128));
                        int loopStep = (2 )%(2);

                        // Rows are visited by index from 0 to getCount() - 1 with moveToPosition,
                        // so each row is read once, in cursor order.
                        while (rowCounter < cnt) {
                            int bStep = phaseB;
                            int xStep = ((bStep + 71));
                            phaseA = ((xStep % 128));
                            byte[] val;
                            switch ((xStep % (2))) {
                                case 0:
                                    cursor.moveToPosition(rowCounter);
                                    // getBytes turns the stored Base64 text back into bytes before
                                    // decoding; Base64 text is ASCII, so the platform charset does
                                    // not alter it.
                                    val = Base64.decode(cursor.getString(cursor.getColumnIndex(this.getName())).getBytes());
                                    break;
                                default:
                                    cursor.moveToPosition(rowCounter);
                                    val = Base64.decode(cursor.getString(cursor.getColumnIndex(this.getName())).getBytes());
                                    int aStep = (((Object[])null)).length;
                            }
                            int qStep = (2 )%(2);
                            int tStep = phaseB;
                            int rotStep = tStep + 17;
                            phaseA = ((rotStep % 128));

                            try {
                                Object[] tempArrayOfObject6 = {val};
                                byte listKey = (byte) (keyData[4] - 1);
                                byte listKey2 = keyData[4];
                                // The list class is resolved again for each row. Its adding method
                                // is looked up by a name from decodeKey and called with val as its
                                // single Object argument; the boolean result is read but not used.
                                Class<?> listClass = Class.forName(decodeKey(listKey, listKey2, listKey2));
                                byte addKey = keyData[4];
                                byte addKey2 = (byte) -addKey;
                                ((Boolean) listClass.getMethod(decodeKey(addKey, addKey2, (byte) (addKey2 + 1)),
                                        Object.class).invoke(out, tempArrayOfObject6)).booleanValue();
                            } catch (Throwable ex) {
                                Throwable cause;
                                try {
                                    byte causeKey = byteTable[4];
                                    byte causeKey2 = (byte) (causeKey + 1);
                                    cause = (Throwable) Throwable.class.getMethod(decodeName(causeKey, causeKey2, causeKey2),
                                            (Class<?>[]) null).invoke(ex, (Object[]) null);
                                } catch (Throwable inner) {
                                    Throwable innerCause = inner.getCause();
                                    if (innerCause != null) {
                                        throw innerCause;
                                    }
                                    throw inner;
                                }
                                if (cause != null) {
                                    throw cause;
                                }
                                throw ex;
                            }
                            rowCounter++;
                        }
                    }
                }

            } catch (SQLiteException ex) {
                // A database failure during the scan maps to code 10807; the cursor is still
                // closed in finally.
                throw new CryptoException(decodeText('\uec24',57,48).intern(), 10807);
            } finally {
                this.closeQuietly(cursor);
            }

            return out;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the blob stored under the key, or null for a null or empty key, a missing table, or
     * no matching row. Like containsKey, it takes no lock.
     */
    public byte[] get(final byte[] key) throws CryptoException {
        int rotStep = (2 )%(2);
        int tStep = phaseA;
        int qStep = ((tStep + 5));
        phaseB = ((qStep % 128));

        if (key != null) {
            int rStep = phaseB;
            int zStep = ((rStep ^ 61) + ((rStep & 61) << 1));
            phaseA = ((zStep % 128));

            if (key.length != 0) {
                if (!this.tableExists()) {
                    int aStep = phaseB + 11;
                    phaseA = ((aStep % 128));
                    switch ((aStep % (2))) {
                        case 0:
                            return null;
                        default:
                            int trapStep = (((Object[])null)).length;
                            return null;
                    }
                }
                String nameSearch = this.getName() + decodeText('\0',2,46).intern();
                String whereClause = nameSearch;
                String strKey = new String(Base64.encode(key));
                Cursor cursor = null;

                try {
                    final SQLiteDatabase db = getDatabase();
                    // distinct is true, only getKeyColumn() is selected, and the limit is a
                    // decoded string, so getBlob(0) below reads that column.
                    cursor = db.query(true, getTableName(), new String[]{getKeyColumn()}, whereClause, new String[]{strKey}, null, null, null, decodeText('\u9031',1,105).intern());

                    if (cursor != null) {
                        int bStep = phaseA;
                        int vStep = ((bStep & 43) + (bStep | 43));
                        phaseB = ((vStep % 128));

                        if (cursor.getCount() > 0) {
                            // When several rows match, only the first is returned.
                            cursor.moveToFirst();
                            byte[] out = cursor.getBlob(0);
                            cursor.close();
                            return out;
                        }
                    }

                } catch (SQLiteException ex) {
                    // Maps to code 10808; the finally block also runs after the early return above
                    // and skips the already closed cursor.
                    throw new CryptoException(decodeText('\uec24',57,48).intern(), 10808);
                } finally {
                    this.closeQuietly(cursor);
                }
                int uStep = phaseA;
                int wStep = ((uStep + 13));
                phaseB = ((wStep % 128));

                int bStep = (2 )%(2);
                int gStep = phaseB;
                int lStep = ((gStep & 103) + (gStep | 103));
                phaseA = ((lStep % 128));

                int cStep = phaseA;
                int jStep = ((cStep + 35));
                phaseB = ((jStep % 128));
                return null;
            }
        }
        int dStep = phaseA;
        int sStep = ((dStep ^ 63) + ((dStep & 63) << 1));
        phaseB = ((sStep % 128));

        return null;
    }

    /**
     * Returns true if the table has been created.
     */
    private boolean tableExists() throws CryptoException {
        try {
            int sessionStep = (2 )%(2);
            Cursor cursor = null;
            // Without an open database, the method returns false without running any query.
            if (this.getDatabase() != null) {
                int hStep = phaseA;
                int mStep = ((hStep & 81) + (hStep | 81));
                phaseB = ((mStep % 128));

                try {
                    String searchTerms = this.getTableName();
                    // Runs a decoded 60-character SQL text with the table name as its only
                    // argument, then scans column 0 of the returned rows.
                    cursor = this.getDatabase().rawQuery(decodeText('\0',60,168).intern(), new String[]{searchTerms});

                    if (cursor != null) {
                        int tStep = phaseB;
                        int nStep = ((tStep + 19));
                        phaseA = ((nStep % 128));
                        int count;
                        int row;
                        switch ((nStep % (2))) {
                            case 0:
                                count = cursor.getCount();
                                row = 0;
                                break;
                            default:
                                count = cursor.getCount();
                                row = 0;
                        }
                        int pStep = phaseA + 63;
                        phaseB = ((pStep % 128));
                        if (pStep % 2 == 0) {
                            int dStep = (3 )/(4);
                        } else {
                            int dStep = (2 )%(2);
                        }

                        // Stops at the first row whose column 0 equals the table name; null values
                        // are skipped, and reaching the end falls through to false.
                        while (row < count) {
                            int oStep = phaseA;
                            int bStep = ((oStep | 91) << 1) - (oStep ^ 91);
                            phaseB = ((bStep % 128));

                            cursor.moveToPosition(row);
                            String value = cursor.getString(0);
                            if (value != null) {
                                int eStep = phaseB + 107;
                                phaseA = ((eStep % 128));
                                switch ((eStep % (2))) {
                                    case 0:
                                        if (value.equals(searchTerms)) {
                                            return true;
                                        }
                                        break;
                                    default:
                                        boolean equals = value.equals(searchTerms);
                                        try {
                                            byte nameKey = byteTable[4];
                                            ((Integer) Object.class.getMethod(decodeName(nameKey, nameKey, nameKey), (Class<?>[]) null)
                                                    .invoke(null, (Object[]) null)).intValue();
                                        } catch (Throwable ex) {
                                            Throwable cause = ex.getCause();
                                            if (cause != null) {
                                                throw cause;
                                            }
                                            throw ex;
                                        }
                                        if (equals) {
                                            return true;
                                        }
                                }
                            }
                            row++;
                            int fStep = phaseA + 103;
                            phaseB = ((fStep % 128));
                        }
                    }
                } catch (SQLiteException ex) {
                    // A failing lookup maps to code 10809 rather than reporting the table as
                    // missing.
                    throw new CryptoException(decodeText('\uec24',57,48).intern(), 10809);
                } finally {
                    this.closeQuietly(cursor);
                }
            }

            return false;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void remove(final byte[] key) throws CryptoException {
        // Nothing happens for a null key, a missing table, or a key with no stored non-empty
        // value; get also returns null for an empty key.
        if (key == null) {
            return;
        }

        if (this.tableExists() == false) {
            return;
        }

        try {
            synchronized (this) {
                //Read the stored value so that it can be overwritten before the row is removed
                final byte[] previousData = this.get(key);
                boolean exists = (previousData != null && previousData.length > 0);
                if (exists == true) {
                    // The replacement has the old value's length, so store rewrites the same
                    // number of bytes before the row goes; store rejects empty arrays, which the
                    // length check above rules out.
                    final byte[] overwriteData = new byte[previousData.length];
                    ByteArrays.fillWithOnes(overwriteData);
                    this.store(key, overwriteData);

                    //Now really remove it
                    final String nameSearch = this.getName();
                    final String whereClause = nameSearch + decodeText('\0',2,46).intern();
                    String strKey = new String(Base64.encode(key));
                    final SQLiteDatabase db = getDatabase();

                    // delete removes every row matching the selection, including a row that store
                    // inserted instead of updating when containsKey reported the key missing.
                    db.delete(getTableName(), whereClause, new String[]{strKey});
                }
            }
        } catch (SQLiteException ex) {
            // Only SQLiteException maps to code 10810; a CryptoException from get or store
            // propagates unchanged.
            throw new CryptoException(decodeText('\uec24',57,48).intern(), 10810);
        }
    }

    /**
     * Checks if the database has been correctly initialised.
     */
    public boolean initialize(final Context context) throws CryptoException {
        // Returns false when isPackageAllowed rejects the context. Otherwise it opens the database
        // read-only, checks tableExists and closes it again, so callers must reopen the database
        // before store or get.
        try {
            int gStep = (2 )%(2);
            int cStep = phaseA;
            int lStep = cStep + 49;
            phaseB = ((lStep % 128));

            if (isPackageAllowed(context)) {
                int hStep = phaseB;
                // (h ^ 41) + ((h & 41) << 1) equals h + 41, so phaseA becomes (phaseB + 41) mod
                // 128.
                int yStep = ((hStep ^ 41) + ((hStep & 41) << 1));
                phaseA = ((yStep % 128));
                final boolean retval;
                switch ((yStep % (2))) {
                    case 0:
                        this.openReadableDatabase();
                        retval = this.tableExists();
                        this.close();
                        break;
                    default:
                        this.openReadableDatabase();
                        retval = this.tableExists();
                        this.close();
                        int trapStep = (((Object[])null)).length;
                }
                int kStep = phaseB;
                int wStep = kStep + 121;
                phaseA = ((wStep % 128));

                return retval;
            }
            int mStep = phaseB;
            int bStep = mStep + 11;
            phaseA = ((bStep % 128));
            switch ((bStep % (2))) {
                case 0:
                    return false;
                default:
                    try {
                        byte nameKey = byteTable[4];
                        ((Integer) Object.class.getMethod(decodeName(nameKey, nameKey, nameKey), (Class<?>[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                        return false;
                    } catch (Throwable ex) {
                        Throwable cause = ex.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw ex;
                    }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Closes the cursor only when it is non-null and still open, so a null or already closed
     * cursor leads to no call at all.
     */
    private void closeQuietly(final Cursor cursor) {
        try {
            int iStep = (2 )%(2);
            int sStep = phaseA;
            // ((s | 91) << 1) - (s ^ 91) equals s + 91, because OR minus XOR is the AND, and OR
            // plus AND is the sum.
            int mStep = (((sStep | 91) << 1) - (sStep ^ 91));
            phaseB = ((mStep % 128));
            if (mStep % 2 == 0) {
                try {
                    byte nameKey = byteTable[4];
                    ((Integer) Object.class.getMethod(decodeName(nameKey, nameKey, nameKey), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable ex) {
                    Throwable cause = ex.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw ex;
                }
            }
            if (cursor != null) {
                int aStep = phaseA;
                int gStep = (((aStep | 15) << 1) - (aStep ^ 15));
                phaseB = ((gStep % 128));
                if (cursor.isClosed() == false) {
                    int kStep = phaseA;
                    int hStep = ((kStep ^ 31) + ((kStep & 31) << 1));
                    phaseB = ((hStep % 128));
                    switch ((hStep % (2))) {
                        case 0:
                            cursor.close();
                            int trapStep = 17 / 0;
                            break;
                        default:
                            cursor.close();
                    }
                }
            }
            int wStep = phaseB;
            int rStep = ((wStep ^ 27) + ((wStep & 27) << 1));
            phaseA = ((rStep % 128));
            if (rStep % 2 != 0) {
                int trapStep = (((Object[])null)).length;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void close() {
        int cStep = (2 )%(2);
        int iStep = phaseA;
        int lStep = (((iStep | 53) << 1) - (iStep ^ 53));
        phaseB = ((lStep % 128));

        // Delegates to AbstractDatabase.close, which initialize relies on to release the database
        // after its check.
        super.close();
        int tStep = phaseB;
        int yStep = tStep + 123;
        phaseA = ((yStep % 128));
        if (yStep % 2 != 0) {
            int kStep = (24 )/(0);
        }
    }

    /**
     * Supplies the differences that decodeKey subtracts, which produce the list class name and its
     * method name; it is assigned once in the static block.
     */
    static private final byte keyData[];

    static private int tableIndex;
    /**
     * Supplies the differences for decodeName; containsKey, getAllValues and other callers take
     * decodeName's keys from byteTable[4].
     */
    static private byte[] byteTable;
    static {
        // Initialisation order: byteTable, the counters at 0 and 1, then charKey and longKey2 for
        // decodeText, then keyData and tableSeed. Afterwards phaseA is (1 + 111) mod 128 = 112.
        initByteTable();
        phaseA = 0;
        phaseB = 1;
        initCharTable();
        keyData = new byte[]{};
        tableSeed = 206;
        int xStep = phaseB;
        int vStep = (xStep + 111);
        phaseA = (vStep % 128);
        if (vStep % 2 != 0) {
            int trapStep = (62 )/(0);
        }
    }

    /**
     * These fields are declared after the static block without initializers, so the values
     * assigned inside the block remain. Adding initializers here would overwrite them, because
     * static initialisation runs in textual order.
     */
    static private int tableSeed;
    static private long longKey2;
    static private char[] charKey;

    /**
     * Runs from the static block before any decodeText call; charKey must hold at least startPoint
     * + charCount entries for each call.
     */
    static void initCharTable() {
        charKey = new char[]{};
        longKey2 = 6178740997932307143L;
    }

    ////////////////// string decoding helpers /////////////////////////////////////////////
    private static String decodeKey(short lengthKey, byte indexKey, int valueKey) {
        try {
            int inKey = indexKey;
            int wStep = (2 )%(2);
            int jStep = phaseB + 107;
            phaseA = (jStep % 128);
            int value;
            int length;
            int pos;
            byte[] table;
            byte[] result;
            int prev = 0;
            int delta = 0;
            boolean emit;

            if (jStep % 2 != 0) {
                value = 39 + valueKey;
                value += 39;
                length = 63 - (5 + lengthKey);
                pos = 1;
                inKey += 65;
                table = keyData;
                result = new byte[length];
                emit = table != null;
            } else {
                value = 9 * valueKey;
                value += 97;
                length = 19 - 16 * lengthKey;
                pos = 0;
                inKey += 4;
                table = keyData;
                result = new byte[length];
                emit = table != null;
            }
            // With no table, the loop starts with the difference step, using length as the
            // previous value and value as the delta.
            if (!emit) {
                prev = length;
                delta = value;
            }
            while (true) {
                if (emit) {
                    inKey++;
                    result[pos++] = (byte) value;
                    if (pos == length) {
                        // new String(bytes, 0) is the hibyte constructor: each char is the byte's
                        // unsigned value with a zero high byte.
                        String resultString1 = new String(result, 0);
                        int nStep = phaseA + 105;
                        phaseB = (nStep % 128);
                        if (nStep % 2 == 0) {
                            try {
                                byte nameKey = byteTable[4];
                                ((Integer) Object.class.getMethod(decodeName(nameKey, nameKey, nameKey), (Class<?>[]) null)
                                        .invoke(null, (Object[]) null)).intValue();
                            } catch (Throwable ex) {
                                Throwable cause = ex.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw ex;
                            }
                        }
                        return resultString1;
                    }
                    prev = value;
                    delta = table[inKey];
                    emit = false;
                    continue;
                }
                value = prev + -delta + 4;
                emit = true;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each output character is c XOR (count × longKey2) XOR charKey[startPoint + count], narrowed
     * to its low 16 bits. startPoint picks the slice of charKey a call reads, so calls with
     * separate slices decode separate strings.
     */
    private static String decodeText(char c, int charCount, int startPoint) {
        int sessionStep = (2 )%(2);
        char[] tempArray = new char[charCount];

        for (int count = 0; count < charCount; ++count) {
            int rStep = phaseB;
            int xStep = rStep + 51;
            phaseA = (xStep % 128);
            tempArray[count] = (char) (c ^ (count * longKey2) ^ charKey[startPoint + count]);
            int nStep = phaseB;
            int mStep = (nStep + 35);
            phaseA = (mStep % 128);
            if (mStep % 2 != 0) {
                int hStep = (2 )+(2);
            } else {
                int hStep = (2 )%(2);
            }
        }
        return new String(tempArray);
    }

    /**
     * Produces 8 - 4 * lengthKey bytes, so a lengthKey of 1 gives 4. The first byte is 104 -
     * valueKey, and each next one is the previous minus byteTable[nameValue] minus 2, with
     * nameValue starting at 11 - 7 * indexKey and advancing after each read.
     */
    private static String decodeName(byte lengthKey, int valueKey, int indexKey) {
        int pointCount = -1;
        byte[] tempArray = byteTable;
        int last = 8 - 4 * lengthKey;
        int returnByte = 104 - valueKey;
        int nameValue = 11 - 7 * indexKey;
        byte[] tempArray2 = new byte[last];
        last--;
        int prev = 0;
        int delta = 0;
        boolean emit;

        // Without a table, the first byte written is 104 - valueKey, minus the last index, minus
        // 2.
        if (tempArray == null) {
            prev = returnByte;
            delta = last;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                pointCount++;
                tempArray2[pointCount] = (byte) returnByte;
                if (pointCount == last) {
                    return new String(tempArray2, 0);
                }
                prev = returnByte;
                delta = tempArray[nameValue];
                emit = false;
                continue;
            }
            nameValue++;
            returnByte = prev + -delta - 2;
            emit = true;
        }
    }

    private static void initByteTable() {
        byteTable = new byte[]{};
        tableIndex = 235;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is rethrown as it is. At call sites T
        // is inferred as RuntimeException, and the return type only lets callers write throw so
        // that the compiler sees the method end.
        throw (T) thrown;
    }
}
