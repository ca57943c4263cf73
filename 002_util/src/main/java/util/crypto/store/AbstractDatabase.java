package util.crypto.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import util.cipher.blowfish.BlowfishBlock;
import util.device.sdk.app.ConfigManager;
import util.secure.crypto.api.CryptoException;

/**
 * Base class for stores kept in an SQLite database.
 * It holds the database connection and builds the table statements used by subclasses.
 */
abstract class AbstractDatabase {

          /**
           * An inner class extending SQLiteOpenHelper to initialize, create and upgrade
           * a sqlite database
           */
          class DatabaseHelper extends SQLiteOpenHelper {
          
            /**
            * Creates a new database Helper and initializes it
            * @param context
            */
            DatabaseHelper(Context context) {
              super(context, identifier, null, 1);
            }
          
            /**
             * Called on database create; does nothing.
             * @param db the opened database
             */
            @Override
            public void onCreate(SQLiteDatabase db) { 
            }
          
          
            /**
             * Called after the database connection has been configured; does nothing.
             * @param db the database
             */
            @Override
            public void onOpen(SQLiteDatabase db) {
            }
          
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion,
                    int newVersion) {
              if (db != null) {
                db.execSQL(decodeInts(new int[]{}, 22).intern() + name + decodeInts(new int[]{}, 1).intern());
                onCreate(db);
              }
              
            }
          
          
          
          }

  /** the sqlite database */
  private SQLiteDatabase    database;

  /** a database helper class */
  private DatabaseHelper    helper;
  
  /** the database file name */
  private final String      identifier;
  
  /** the name passed to the constructor, used in the table statements */
  private final String name;
  
  private static final byte[] emptyBytes;
  
  private static int seed;
  
  /** key for the strings of the database helper */
  private static int[] helperKey = new int[]{};
  
  /**
   * Initializes the database names
   * @param name the name used in the table statements
   * @param extension the start of the database file name
   * @throws IllegalArgumentException if a parameter is null or an empty string 
   */
  AbstractDatabase(String name, String extension) {
    if (name == null || name.length() == 0 || extension == null || extension.length() == 0 ) {
      throw new IllegalArgumentException(decodeChars('\0', 37, 0).intern());
    }
    identifier = extension + decodeChars('\u3ba8', 1, 37).intern() + decodeChars('\ubcc8', 9, 38).intern();
    this.name = name;
  }
  
  /**
   * Returns a decoded name used in the table definition
   * @return the decoded name
   */
  protected final String getTableName() {
    return decodeChars('\u704c', 8, 47).intern();
  }
  
  /**
   * Returns a decoded name used in the table definition
   * @return the decoded name
   */
  protected final String getKeyColumn() {
    return decodeChars('\0', 7, 55).intern();
  }
   
   /**
    * Opens a "write-able" connection for the database.
    * @throws CryptoException if the database cannot be opened
    */
   protected void openWritableDatabase() throws CryptoException {
     helper = new DatabaseHelper(ConfigManager.getInstance().getContext());
     try {
       this.database = this.helper.getWritableDatabase();
      } catch (final SQLiteException exception){
        throw new CryptoException(decodeChars('\0', 57, 62).intern(), 10801);
      }
   }
   
   /**
    * Opens a "read-only" connection to the database
    * @throws CryptoException if the database cannot be opened
    */
   protected void openReadableDatabase() throws CryptoException {
     helper = new DatabaseHelper(ConfigManager.getInstance().getContext());
     try {
       this.database = this.helper.getReadableDatabase();
      } catch (final SQLiteException exception){
        throw new CryptoException(decodeChars('\0', 57, 62).intern(), 10802);
      }
   }
   
   /**
    * Ends a running transaction and closes the open database object
    */
   public void close() {
     if(this.database == null){
       return;
     }
     try {
       if (this.database.inTransaction()){
         this.database.endTransaction();
       }
     } catch (Exception exception) {
       // the database is closed below in any case
     } finally {
       if(this.database.isOpen()){
         this.database.close();
       }
     }
   }
   
   /**
    * Creates the table for the given database
    * @param db the database of which the tables are created
    * 
    */
   protected void createTables(SQLiteDatabase db) {
     db.execSQL(decodeChars('\ubc0b', 23, 119).intern());
     db.execSQL(decodeChars('\0', 28, 142).intern()
                     + getName() + decodeChars('\0', 42, 170).intern()
                     + getTableName() + decodeChars('\uac78', 16, 212).intern()
                     + getKeyColumn() + decodeChars('\0', 16, 228).intern());
   }
   
   /**
    * Returns the name passed to the constructor
    * @return the name
    */
   protected String getName(){
     return this.name;
   }
   
   /**
    * Returns the database connection
    * @return the sqlite database, may be null if not connected
    */
   protected final SQLiteDatabase getDatabase(){
     return this.database;
   }
   
   /**
    * Obtains a list through reflection on the given context and checks
    * whether it contains the database file name.
    */
   protected final boolean isPackageAllowed(Context context) {
     try {
       Object result;
       try {
         byte classKey = byteKeys[5];
         byte methodKey = (byte) (classKey - 2);
         result = Class.forName(decodeBytes(classKey, methodKey, (byte) (methodKey | 0x0F)))
             .getMethod(decodeBytes((byte) (byteKeys[5] - 1), (byte) -byteKeys[19], (byte) -byteKeys[25]), (Class<?>[]) null)
             .invoke(context, (Object[]) null);
       } catch (Throwable e) {
         Throwable e2 = e.getCause();
         if (e2 != null) {
           throw e2;
         }
         throw e;
       }
     
       Object[] tempObject =  {result};
       List<?> data;
  
       try {
         byte classKey = (byte) -emptyBytes[11];
         byte lengthKey = (byte) (classKey - 1);
         Class<?> listSource = Class.forName(decodeString(classKey, lengthKey, lengthKey));
         byte methodKey = (byte) -emptyBytes[11];
         data = (List<?>) listSource.getMethod(decodeString((byte) (emptyBytes[11] + 1), methodKey, methodKey), Object[].class)
             .invoke(null, tempObject);
       } catch (Throwable e) {
         Throwable e2;
         try {
           e2 = (Throwable) Throwable.class.getMethod(decodeBytes((byte) 0, (byte) -byteKeys[6], (byte) 0), (Class<?>[]) null)
               .invoke(e, (Object[]) null);
         } catch (Throwable e1) {
           Throwable e3 = e1.getCause();
           if (e3 != null) {
             throw e3;
           }
           throw e1;
         }
         if (e2 != null) {
           throw e2;
         }
         throw e;
       }
     
       return data.contains(this.identifier);
     } catch (Throwable thrown) {
       throw sneakyThrow(thrown);
     }
   }
   
  /**
   * Rethrows the given throwable without declaring it.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
   
  /**
  * Decodes a string from the byte table {@link #emptyBytes}.
  * 
  * @param byte_part1 seed of the table index
  * @param byte_part2 seed of the string length
  * @param byte_part3 seed of the first character
  * 
  * @return resulting string
  */
  private static String decodeString(byte byte_part1, short byte_part2, byte byte_part3)
  {
    int index = 19 - 15 * byte_part1;
    byte[] keys = emptyBytes;
    int value = 106 - 9 * byte_part3;
    int position = 0;
    int length = 16 - 10 * byte_part2;
    byte[] decoded = new byte[length];
    int previous = 0;
    int delta = 0;
    boolean emit = true;
    if (keys == null) {
      previous = index;
      delta = value;
      emit = false;
    }
    while (true) {
      if (emit) {
        decoded[position++] = (byte) value;
        if (position == length) {
          return new String(decoded, 0);
        }
        previous = value;
        delta = keys[index];
      }
      index++;
      value = previous + delta + 4;
      emit = true;
    }
  }

   /**
    * Initializes the char key table and its long key
    */
  static void initCharKeys() {
    charKeys = new char[]{};
    longKey = 3753051314146147786L;
  }

  /** char byte */
  private static char[] charKeys;

  /** long constant for algorithm */
  private static long longKey;

  /**
   * This static function decodes a byte-encoded strings into a Java string
   * 
   * @param byte_part1
   *          seed of the first character
   * @param byte_part2
   *          seed of the table index
   * @param byte_part3
   *          seed of the string length
   * 
   * @return decoded string
   */
  private static String decodeBytes(byte byte_part1, int byte_part2, int byte_part3) {
    byte_part3 += 8;
    int value = 103 - 3 * byte_part1;
    byte[] keys = byteKeys;
    int position = 0;
    byte_part2 += 4;
    byte[] decoded = new byte[byte_part3];
    int last = byte_part3 - 1;
    int previous = 0;
    int delta = 0;
    boolean emit = true;
    if (keys == null) {
      previous = last;
      delta = byte_part2;
      emit = false;
    }
    while (true) {
      if (emit) {
        decoded[position] = (byte) value;
        if (position == last) {
          return new String(decoded, 0);
        }
        previous = value;
        position++;
        delta = keys[byte_part2];
      }
      byte_part2++;
      value = previous - delta - 8;
      emit = true;
    }
  }

  /** method for creating byte key */
  private static void initByteKeys() {
    byteKeys = new byte[]{};
    byteOffset = 72;
  }

    /** byte key */
  private static byte[] byteKeys;

    /** offset for algorithm */
  private static int byteOffset;


  /**
   * This static function decode characters into a Java string
   * 
   * @param char_part1
   *        key of the string                                  
   * @param byteParam2 length of char array                              
   * @param int_part3 offset                              
   * @return new decoded string
   */
  private static String decodeChars(char char_part1, int byteParam2, int int_part3) {
    char[] decoded = new char[byteParam2];
    for (int index = 0; index < byteParam2; index++) {
      decoded[index] = (char) (charKeys[int_part3 + index] ^ index * longKey ^ char_part1);
    }
    return new String (decoded);
  }
  
  /**
   * Decodes the strings of the database helper; every two ints form one cipher block.
   * 
   * @param data the encoded blocks
   * @param length length of the resulting string
   * @return decoded string
   */
  private static String decodeInts(int[] data, int length) {
    char[] block = new char[4];
    char[] decoded = new char[data.length << 1];
    int[] key = helperKey.clone();
    for (int index = 0; index < data.length; index += 2) {
      block[0] = (char) (data[index] >> 16);
      block[1] = (char) data[index];
      block[2] = (char) (data[index + 1] >> 16);
      block[3] = (char) data[index + 1];
      BlowfishBlock.crypt(block, key, false);
      decoded[index << 1] = block[0];
      decoded[(index << 1) + 1] = block[1];
      decoded[(index << 1) + 2] = block[2];
      decoded[(index << 1) + 3] = block[3];
    }
    return new String(decoded, 0, length);
  }

  
  static {
    initByteKeys();
    initCharKeys();
    emptyBytes = new byte[] {};  
    seed = 249;
  }
}
