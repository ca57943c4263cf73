package util.device.probe;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import util.crypto.codec2.AesCipher;
import util.crypto.codec2.CryptoProvider;
import util.crypto.codec2.RandomSource;
import util.idp.core.CodedException;
import util.keys.provider.KeySpec;
import util.keys.instance.InstanceHolder;
import util.keys.instance.KeyValueStore;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Byte data held in encrypted form; the key material is kept in a key value store.
 */
public class EncryptedRecord {
  /**
   * Source of unique record ids.
   */
  static final AtomicLong idCounter = new AtomicLong(0L);

  private static char[] charTable;
  private static byte[] nameTable;
  private static int nameTableSeed;

  static {
    initByteTable();
    initCharTable();
  }

  private byte[] payload = null;
  private KeyValueStore store; /* holds the key material of the record */
  private long recordId; /* unique id of the encrypted record in storage */
  private int dataLength; /* remember the original number of bytes encrypted */
  private int cachedSize = -1; /* cached number of bytes encrypted */
  private String label = decodeString(false, "", new int[]{}).intern();
  private RandomSource engine; /* random source */
  private CryptoProvider params; /* crypto params */

  EncryptedRecord(byte[] data, boolean validate, RandomSource rand,
                  KeyValueStore db, CryptoProvider cryptoParams) throws CodedException {
    if (null == data) {
      throw new IllegalArgumentException(decodeString(true, "", new int[]{})
          .intern());
    }
    engine = (null != rand ? rand : new RandomSource());
    store = (null != db ? db : InstanceHolder.getInstance());
    params = (null != cryptoParams ? cryptoParams : CryptoProvider.create(3));
    recordId = nextId();
    dataLength = data.length;
    cachedSize = dataLength;
    payload = encrypt(data);
    if (validate) CodecUtil.scrambleBytes(data);
  }

  public EncryptedRecord(byte[] data, boolean destroyData) throws CodedException {
    this(data, destroyData, null, null, null);
  }

  /**
   * Encrypt a byte array; the key material is stored under the record id.
   */
  private byte[] encrypt(byte[] unencrypted) throws CodedException {
    KeySpec keyParams = null;
    byte[] encrypted = null; /* encrypted block */
    byte[] padded = null; /* padded plain block */
    byte[] scrambledName = null; /* key name scramble */
    byte[] scrambledData = null; /* key data scramble */
    Map<String, byte[]> recordValues = new HashMap<>(); /* Key storage value tuple */

    try {
      scrambledName = engine.randomBytes(16);
      keyParams = new KeySpec(scrambledName, // key name
          decodeString(false, "", new int[]{}).intern());
      scrambledData = engine.randomBytes(params.blockSize());
      recordValues.put(KeyValueStore.Column.NameColumn.columnName(), scrambledName);
      recordValues.put(KeyValueStore.Column.DataColumn.columnName(), scrambledData);

      if (!store.contains(recordId)) {
        store.put(recordId, recordValues);
      } else {
        store.update(recordId, recordValues);
      }
      padded = AesCipher.encrypt(AesCipher.CipherMode.ENCRYPT, unencrypted, params.blockSize());
      encrypted = params.encrypt(keyParams, padded, scrambledData);
    } catch (IdpStorageException x) {
      throw new IdpRuntimeException(x, storageErrorMessage(x));
    } finally {
      if (null != keyParams) {
        keyParams.wipe(); /* zero key data */
      }
      CodecUtil.scrambleAll(scrambledData, padded, scrambledName); /* wipe temporary data */
      CodecUtil.scrambleValues(recordValues);
    }

    return encrypted;
  }

  /**
   * Return a decrypted payload.
   *
   * @return decrypted bytes.
   */
  private byte[] loadPayload() {
    KeySpec keyParams = null;
    byte[] encrypted = null; /* unpadded result */
    byte[] scrambledData = null; /* key data scramble */
    byte[] unencrypted = null; /* decrypted padded block */
    Map<String, byte[]> recordValues = null; /* key storage value tuple */

    try {
      recordValues = store.get(recordId);
      keyParams = new KeySpec(recordValues.get(KeyValueStore.Column.NameColumn.columnName()), // key name
          decodeString(false, "", new int[]{}).intern());
      scrambledData = recordValues.get(KeyValueStore.Column.DataColumn.columnName());
      unencrypted = params.decrypt(keyParams, payload, scrambledData);
      encrypted = AesCipher.decrypt(AesCipher.CipherMode.ENCRYPT, unencrypted, dataLength);
    } catch (IdpStorageException x) {
      throw new IdpRuntimeException(x, storageErrorMessage(x));
    } finally {
      if (null != keyParams) {
        keyParams.wipe(); /* zero key data */
      }
      CodecUtil.scrambleAll(scrambledData, unencrypted); /* wipe left-overs */
      CodecUtil.scrambleValues(recordValues);
    }

    return encrypted;
  }

  /**
   * Destroy the underlying (already encrypted) data and remove its key material from the store.
   */
  public void delete() {
    CodecUtil.zeroize(payload);

    try {
      store.remove(recordId);
    } catch (IdpStorageException ignored) {
      throw new IdpRuntimeException(ignored, storageErrorMessage(ignored));
    }
  }

  /**
   * Directly access the record payload. The encrypted data is decrypted into a new byte array,
   * which is returned to the caller.
   * <p>
   * <strong>WARNING:</strong> the caller should wipe any byte array returned from this method.
   *
   * @return decrypted data.
   */
  public byte[] getPayload() {
    byte[] bytes;

    bytes = loadPayload();

    return bytes;
  }

  /**
   * Return the next record value.
   *
   * @return unique identifier of the next record.
   */
  private long nextId() {
    long nextId;
    nextId = idCounter.getAndIncrement();

    return nextId;
  }

  @Override
  public String toString() {
    /* the payload is never exposed as text */
    throw new IllegalStateException();
  }

  @Override
  public int hashCode() {
    int result;
    byte[] bytes = null;

    try {
      bytes = getPayload();
      result = 31 * 1 + Arrays.hashCode(bytes);
    } finally {
      CodecUtil.scrambleBytes(bytes);
    }

    return result;
  }

  @Override
  public boolean equals(Object obj) {
    boolean result;
    EncryptedRecord other;
    byte[] bytes = null;
    byte[] bytes2 = null;

    if (this == obj) {
      result = true;
    } else if (null == obj) {
      result = false;
    } else if (getClass() == obj.getClass()) {
      other = (EncryptedRecord) obj;

      try {
        bytes = getPayload();
        bytes2 = other.getPayload();
        result = Arrays.equals(bytes, bytes2);
      } finally {
        CodecUtil.scrambleAll(bytes, bytes2);
      }

    } else {
      result = false;
    }

    return result;
  }

  static void initCharTable() {
    charTable = new char[]{};
  }

  /**
   * Decodes a string from a slice of the character table.
   */
  private static String decodeString(boolean cleanStart, String text, int[] tableIndices) {
    byte[] maskBytes = null != text ? text.getBytes(StandardCharsets.ISO_8859_1) : null;
    int start = tableIndices[0];
    int length = tableIndices[1];
    int shift = tableIndices[2];
    int rotation = tableIndices[3];
    char[] chars = new char[length];
    System.arraycopy(charTable, start, chars, 0, length);

    if (maskBytes != null) {
      char[] unmasked = new char[length];
      char prev = 0;
      for (int i = 0; i < length; i++) {
        if (maskBytes[i] == 1) {
          unmasked[i] = (char) ((chars[i] << 1) + 1 - prev);
        } else {
          unmasked[i] = (char) ((chars[i] << 1) - prev);
        }
        prev = unmasked[i];
      }
      chars = unmasked;
    }

    if (rotation > 0) {
      char[] copy = new char[length];
      System.arraycopy(chars, 0, copy, 0, length);
      System.arraycopy(copy, 0, chars, length - rotation, rotation);
      System.arraycopy(copy, rotation, chars, 0, length - rotation);
    }

    if (cleanStart) {
      char[] reversed = new char[length];
      for (int i = 0; i < length; i++) {
        reversed[i] = chars[length - i - 1];
      }
      chars = reversed;
    }

    if (shift > 0) {
      for (int i = 0; i < length; i++) {
        chars[i] -= tableIndices[2];
      }
    }
    return new String(chars);
  }

  private static void initByteTable() {
    nameTable = new byte[]{};
    nameTableSeed = 180;
  }

  /**
   * Builds a method name from the byte table.
   */
  private static String decodeName(int index, short length, int seed) {
    int size = 10 - 2 * length;
    byte[] table = nameTable;
    int pos = 3 - 2 * index;
    int value = 103 - 4 * seed;
    int out = 0;
    byte[] name = new byte[size];
    int last = size - 1;
    if (table == null) {
      value = pos + last - 7;
    }
    while (true) {
      pos++;
      name[out] = (byte) value;
      if (out == last) {
        return new String(name, 0);
      }
      out++;
      value = value + table[pos] - 7;
    }
  }

  /**
   * Reads the text of a storage error through reflection.
   */
  private static String storageErrorMessage(IdpStorageException error) {
    try {
      return (String) IdpStorageException.class
          .getMethod(decodeName((byte) 0, (byte) 0, (byte) 0))
          .invoke(error);
    } catch (Throwable failure) {
      Throwable cause = failure.getCause();
      if (cause != null) {
        throw rethrow(cause);
      }
      throw rethrow(failure);
    }
  }

  /* throws any throwable without declaring it */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
