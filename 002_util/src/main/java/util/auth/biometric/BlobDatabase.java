package util.auth.biometric;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BlobDatabase extends SQLiteOpenHelper implements SecretStore {
   private static char[] encodedStrings;
   private static long stringKey;

   static {
      initCharKeys();
   }

   private static final String[] ALL_COLUMNS = {SecretStore.Column.KEY.getColumnName(), SecretStore.Column.NAME.getColumnName(),
         SecretStore.Column.VALUE.getColumnName(), SecretStore.Column.IV.getColumnName(), SecretStore.Column.TAG.getColumnName(),
         SecretStore.Column.DATA.getColumnName(), SecretStore.Column.NONCE.getColumnName(), SecretStore.Column.SALT.getColumnName(),
         SecretStore.Column.HASH.getColumnName(), SecretStore.Column.VERSION.getColumnName(), SecretStore.Column.CREATED.getColumnName(),
         SecretStore.Column.UPDATED.getColumnName()};
   protected static final Set<String> ALL_COLUMNS_SET = new HashSet<>(Arrays.asList(ALL_COLUMNS));

   public void onCreate(SQLiteDatabase db) {
      String separator = this.decodeString(20, 15, '\u56ba').intern();
      String createTable = this.decodeString(0, 20, '\u0918').intern() +
            SecretStore.Column.KEY.getColumnName() + separator + SecretStore.Column.NAME.getColumnName() + this.decodeString(35, 22, '\u4ebb').intern() +
            SecretStore.Column.VALUE.getColumnName() + separator + SecretStore.Column.IV.getColumnName() + separator + SecretStore.Column.TAG.getColumnName() + separator + SecretStore.Column
            .DATA.getColumnName() + separator + SecretStore.Column.NONCE.getColumnName() + separator + SecretStore.Column.SALT.getColumnName() +
            separator + SecretStore.Column.HASH.getColumnName() + this.decodeString(57, 6, '\u0000').intern() +
            SecretStore.Column.VERSION.getColumnName() + this.decodeString(57, 6, '\u0000').intern() + SecretStore
            .Column.CREATED.getColumnName() + this.decodeString(57, 6, '\u0000').intern() +
            SecretStore.Column.UPDATED.getColumnName() + this.decodeString(63, 6, '\u0000').intern();

      try {
         db.execSQL(createTable);
      } catch (SQLiteException e) {
         throw new IdpRuntimeException(e, this.decodeString(69, 26, '\ub1fd').intern());
      }
   }

   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      throw new IdpRuntimeException(this.decodeString(95, 30, '\u8a8f').intern());
   }

   public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      throw new IdpRuntimeException(this.decodeString(125, 32, '\u0000').intern());
   }

   public BlobDatabase() {
      super(ApplicationContextHolder.getContext(), decodeString(157, 13, '\u0000').intern(), null, 1);
   }

   @Override
   public Set<String> getKeys() throws IdpStorageException {
      Set<String> keys = new HashSet();
      SQLiteDatabase db = null;
      Cursor cursor = null;

      try {
         db = this.getReadableDatabase();
         cursor = db.query(this.decodeString(170, 6, '\u0000').intern(), (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null, (String)null);
         if (cursor != null && cursor.moveToFirst()) {
            while(true) {
               int nameIndex = cursor.getColumnIndexOrThrow(SecretStore.Column.NAME.getColumnName());
               if (nameIndex >= 0) {
                  keys.add(cursor.getString(nameIndex));
               }

               if (!cursor.moveToNext()) {
                  break;
               }
            }
         }
      } catch (IllegalArgumentException e) {
         throw new IdpStorageException(e, this.decodeString(210, 22, '\u0000').intern());
      } catch (SQLiteException e) {
         throw new IdpStorageException(e, this.decodeString(176, 34, '\u0000').intern());
      } finally {
         if (db != null) {
            db.close();
         }

         if (cursor != null) {
            cursor.close();
         }

      }

      return keys;
   }

   private Map<String, byte[]> queryBlobs(String whereKeyEquals, String whereColumnIsNotNull) throws IdpStorageException {
      requireNotNull(whereKeyEquals, this.decodeString(232, 23, '\u4e91').intern());
      SQLiteDatabase db = null;
      Cursor cursor = null;

      try {
         db = this.getReadableDatabase();
         String[] columns = null;
         if (null != whereColumnIsNotNull) {
            columns = new String[]{whereColumnIsNotNull};
         }

         cursor = db.query(this.decodeString(170, 6, '\u0000').intern(), columns, SecretStore.Column
               .NAME.getColumnName() + this.decodeString(255, 2, '\uafc6').intern(), new String[]{whereKeyEquals}, (String)null, (String)null, (String)null, (String)null);
         if (cursor == null || !cursor.moveToFirst()) {
            throw new IdpStorageException(this.decodeString(257, 36, '\u0000').intern());
         }

         if (null == whereColumnIsNotNull) {
            return this.readRow(cursor);
         }

         byte[] blob = cursor.getBlob(cursor.getColumnIndex(whereColumnIsNotNull));
         Map<String, byte[]> blobs = new HashMap();
         blobs.put(whereColumnIsNotNull, blob);
         return blobs;
      } catch (SQLiteException e) {
         throw new IdpStorageException(e, this.decodeString(176, 34, '\u0000').intern());
      } finally {
         if (db != null) {
            db.close();
         }

         if (cursor != null) {
            cursor.close();
         }

      }
   }

   @Override
   public Map<String, byte[]> getBlobs(String whereKeyEquals) throws IdpStorageException {
      return this.queryBlobs(whereKeyEquals, (String)null);
   }

   @Override
   public byte[] getBlob(String whereKeyEquals, String whereColumnIsNotNull) throws IdpStorageException {
      requireNotNull(whereColumnIsNotNull, this.decodeString(232, 23, '\u4e91').intern());
      return this.queryBlobs(whereKeyEquals, whereColumnIsNotNull).get(whereColumnIsNotNull);
   }

   @Override
   public void putBlobs(String whereKeyEquals, Map<String, byte[]> contents) throws IdpStorageException {
      requireNotNull(whereKeyEquals, this.decodeString(232, 23, '\u4e91').intern());
      requireNotNull(contents, this.decodeString(232, 23, '\u4e91').intern());
      if (!this.hasRequiredColumns(contents)) {
            throw new IllegalArgumentException(this.decodeString(210, 22, '\u0000').intern());
      } else {
         SQLiteDatabase db = null;

         try {
            db = this.getWritableDatabase();
            ContentValues cv = this.toContentValues(contents);
            cv.put(SecretStore.Column.NAME.getColumnName(), whereKeyEquals);
            long result = db.insert(this.decodeString(170, 6, '\u0000').intern(), (String)null, cv);
            if (result == -1L) {
                  throw new IdpStorageException(this.decodeString(293, 25, '\u79db').intern());
            }

            if (result == 0L) {
                  throw new IdpStorageException(this.decodeString(318, 16, '\u75bb').intern());
            }
         } catch (SQLiteException e) {
               throw new IdpStorageException(e, this.decodeString(334, 35, '\u0000').intern());
         } finally {
            if (db != null) {
                  db.close();
            }

         }
      }
   }

   @Override
   public boolean remove(String whereKeyEquals) throws IdpStorageException {
      requireNotNull(whereKeyEquals, this.decodeString(232, 23, '\u4e91').intern());
      SQLiteDatabase db = null;

      boolean defaultVal;
      boolean result;
      try {
         db = this.getWritableDatabase();
         result = db.delete(this.decodeString(170, 6, '\u0000').intern(), SecretStore.Column.NAME.getColumnName() +
               this.decodeString(369, 4, '\u9478').intern(), new String[]{whereKeyEquals}) != 0;
         defaultVal = result;
      } catch (SQLiteException e) {
            throw new IdpStorageException(e, this.decodeString(334, 35, '\u0000').intern());
      } finally {
         if (db != null) {
            db.close();
         }

      }

      return defaultVal;
   }

   @Override
   public boolean contains(String whereKeyEquals) throws IdpStorageException {
      requireNotNull(whereKeyEquals, this.decodeString(232, 23, '\u4e91').intern());
      Cursor cursor = null;
      SQLiteDatabase db = null;

      boolean defaultVal;
      boolean result;
      try {
         db = this.getReadableDatabase();
         cursor = db.query(this.decodeString(170, 6, '\u0000').intern(), (String[])null, SecretStore.Column
               .NAME.getColumnName() + this.decodeString(255, 2, '\uafc6').intern(), new String[]{whereKeyEquals}, (String)null, (String)null, (String)null, (String)null);
         if (cursor.getCount() == 0) {
            result = false;
         } else {
            result = true;
         }

         defaultVal = result;
      } catch (SQLiteException e) {
            throw new IdpStorageException(e, this.decodeString(176, 34, '\u0000').intern());
      } finally {
         if (db != null) {
            db.close();
         }

         if (cursor != null) {
            cursor.close();
         }

      }

      return defaultVal;
   }

   private Map<String, byte[]> readRow(Cursor cursor) {
      Map<String, byte[]> result = new HashMap();

      for(String columnName : ALL_COLUMNS_SET) {
         int index = cursor.getColumnIndex(columnName);
         if (index >= 0) {
            result.put(cursor.getColumnName(index), cursor.getBlob(index));
         }
      }

      return result;
   }

   private ContentValues toContentValues(Map<String, byte[]> map) {
      ContentValues result = new ContentValues();
      Iterator iterator = map.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<String, byte[]> entry = (Map.Entry)iterator.next();
         result.put(entry.getKey(), entry.getValue());
      }

      return result;
   }

   private boolean hasRequiredColumns(Map<String, byte[]> map) {
      // The name column is filled in from the key by putBlobs, so the map must not carry it.
      if (map.containsKey(SecretStore.Column.NAME.getColumnName())) {
         return false;
      } else if (!map.containsKey(SecretStore.Column.KEY.getColumnName())) {
         return false;
      } else if (!map.containsKey(SecretStore.Column.VALUE.getColumnName())) {
         return false;
      } else if (!map.containsKey(SecretStore.Column.IV.getColumnName())) {
         return false;
      } else if (!map.containsKey(SecretStore.Column.TAG.getColumnName())) {
         return false;
      } else if (!map.containsKey(SecretStore.Column.DATA.getColumnName())) {
         return false;
      } else if (!map.containsKey(SecretStore.Column.SALT.getColumnName())) {
         return false;
      } else if (!map.containsKey(SecretStore.Column.NONCE.getColumnName())) {
         return false;
      } else {
         Iterator iterator = map.entrySet().iterator();

         while(true) {
            Map.Entry entry;
            do {
               if (!iterator.hasNext()) {
                  return true;
               }

               entry = (Map.Entry)iterator.next();
            } while(entry.getValue() != null);

            return false;
         }
      }
   }

   private static void requireNotNull(Object value, String message) {
      if (value == null) {
         throw new IllegalArgumentException(message);
      }
   }

   // Decodes an entry of the encoded string table.
   private static String decodeString(int index, int sourceLength, char progr) {
      char[] result = new char[sourceLength];
      for (int i = 0; i < sourceLength; i++) {
         result[i] = (char) (encodedStrings[index + i] ^ i * stringKey ^ progr);
      }
      return new String(result);
   }

   static void initCharKeys() {
      stringKey = -7485108102575796805L;
      encodedStrings = new char[]{};
   }
}
