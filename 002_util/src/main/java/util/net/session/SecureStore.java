/*
 * Holds per-key secrets and objects in memory for a session layer, backed by a CipherEngine. The
 * constructor builds the engine's key material either from an error listener's key bytes or by
 * MACing the client id together with a secure-settings string read through a content resolver
 * obtained by reflection. Byte-array keys are hex-encoded and index three maps: masked values, the
 * random pads that unmask them, and Destroyable entries. storeKey and retrieve work as a pair on
 * the first two maps, while decrypt, updateData and isValid delegate to the engine. Instance
 * operations are synchronized per object, but the static counters flowIndex and flowState are
 * shared by every instance and also updated by static code.
 */
package util.net.session;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import util.security.PinnedClient;
import util.sdk.core.crypto.ByteUtils;
import util.sdk.core.crypto.MacUtils;
import util.codec5.ByteArrays;
import util.codec5.HexEncoder;
import util.sdk.core.errors.StoreException;
import util.sdk.core.exceptions.SetupException;
import util.keys.Destroyable;
import util.sdk.core.text.StringDecoder;

final class SecureStore {
  /**
   * Appended after the id and key bytes in combineAndEncrypt; its length is part of the combined
   * buffer's size.
   */
  private static final byte[] SALT = {};
  /**
   * Set to 21 in initField4 and shifted left by one (giving 42) to form the third argument of
   * decodeName in generateRandomBytes.
   */
  private static int FIELD1_OFFSET;

  /**
   * Passed to StringDecoder.decode and mixed into every character after the first four in decode.
   */
  private static long seed;

  // Control-flow counters; some parities deliberately raise exceptions.
  private static int flowIndex;
  private static int flowState;

  // Lookup table used to rebuild reflective class and method names.
  private static byte[] FIELD4;

  /**
   * Stays null until the constructor finishes, so the methods that delegate to it need a fully
   * constructed store.
   */
  private CipherEngine cipher = null;
  /**
   * Maps a hex key to its value XORed with a random pad; hasKey reports presence in this map only.
   */
  private HashMap<String, byte[]> encrypted;
  /**
   * Holds the pad for each key in encrypted; retrieve needs the entries from both maps to rebuild
   * a value.
   */
  private HashMap<String, byte[]> keyCache;
  /**
   * Filled only by putEntry and read by getEntry; removeEntry leaves it alone, and only clear
   * empties it.
   */
  private HashMap<String, Destroyable> entries;

  static {
    // Must run first, since decodeName reads FIELD4 and the constructor and generateRandomBytes
    // both call decodeName.
    initField4();
    flowIndex = 0;
    flowState = 1;
    initSeed();
    flowState = (flowIndex + 33) % 128;
  }

  public SecureStore(PinnedClient paramCfg) throws StoreException, SetupException {
    try {
      byte[] keyData;
      // Key bytes from the error listener take precedence; the device-derived material is built
      // only when there is no listener.
      if (paramCfg.getErrorListener() != null) {
        keyData = paramCfg.getErrorListener().getKeyBytes();
      } else {
        byte[] id = paramCfg.getClientId().getBytes();
        Context ctx = paramCfg.getContext();
        ContentResolver contentResolver;
        try {
          contentResolver = (ContentResolver) Class.forName(
                  decodeName((byte) FIELD4[3], (byte) FIELD4[74], (byte) FIELD4[39]))
              .getMethod(decodeName((byte) FIELD4[15], (byte) -FIELD4[6], (byte) FIELD4[7]),
                  (Class<?>[]) null)
              .invoke(ctx, (Object[]) null);
        } catch (Throwable err) {
          // Reflective invoke wraps failures, so the cause is rethrown when present to surface the
          // original exception.
          Throwable cause = err.getCause();
          if (cause != null) throw cause;
          throw err;
        }

        // Client id bytes and the settings string's bytes are concatenated with SALT and MACed
        // into the engine's key data.
        keyData = combineAndEncrypt(id,
            Settings.Secure.getString(contentResolver, decode("").intern()).getBytes());
      }

      cipher = new CipherEngine(keyData, paramCfg.getClientId().getBytes(),
          paramCfg.getKeyStoreSource(), paramCfg.getHostVerifier(), paramCfg.getChainValidator());

      // Overwrites the key material once the engine has been built, so these bytes do not stay
      // readable in this array.
      ByteArrays.fillAll(keyData);

      encrypted = new HashMap<String, byte[]>();
      keyCache = new HashMap<String, byte[]>();
      entries = new HashMap<String, Destroyable>();
    } catch (Throwable thrown) {
      // sneakyThrow rethrows the caught throwable unchanged, so checked exceptions from reflection
      // reach the caller without being wrapped.
      throw sneakyThrow(thrown);
    }
  }

  private byte[] combineAndEncrypt(byte[] id, byte[] keyData) throws StoreException {
    flowState = (flowIndex + 67) % 128;
    // Layout is id, then keyData, then SALT; e.g. a 3-byte id and 5-byte keyData put keyData at
    // offset 3 and SALT at offset 8.
    byte[] combined = new byte[id.length + keyData.length + SALT.length];
    System.arraycopy(id, 0, combined, 0, id.length);
    System.arraycopy(keyData, 0, combined, id.length, keyData.length);
    System.arraycopy(SALT, 0, combined, id.length + keyData.length, SALT.length);
    byte[] encrypted;

    try {
      // The same buffer is passed as both arguments, so the result depends only on the
      // concatenated bytes.
      encrypted = MacUtils.compute(combined, combined);
    } catch (InvalidKeyException e) {
      throw new StoreException(decode("").intern(), e);
    } catch (NoSuchAlgorithmException e) {
      throw new StoreException(decode("").intern(), e);
    }

    int x = flowIndex + 31;
    flowState = x % 128;
    if (x % 2 == 0) {
      ((SecureStore) null).hashCode();
    }
    return encrypted;
  }

  /**
   * A null or empty key is a no-op; otherwise the key is dropped from the engine and then from
   * both value maps.
   */
  synchronized void removeEntry(byte[] key) throws StoreException {
    flowIndex = (flowState + 69) % 128;
    if (key != null) {
      int x = flowIndex + 125;
      flowState = x % 128;
      if (x % 2 == 0) {
        ((SecureStore) null).hashCode();
      }
      if (key.length > 0) {
        cipher.remove(key);

        byte[] empty = new byte[10];

        String converted = toKeyString(key);

        encrypted.put(converted, empty);
        encrypted.put(converted, empty);
        // After these steps the key is absent from encrypted whatever it held before.
        encrypted.remove(converted);

        // The pad goes too, but any Destroyable stored under the same key in entries is kept.
        keyCache.remove(converted);
      }
    }
    flowIndex = (flowState + 11) % 128;
  }

  /**
   * Arrays use identity for equals and hashCode, so hex-encoding makes two arrays with the same
   * content map to the same entry.
   */
  private String toKeyString(byte[] key) {
    String result = HexEncoder.toHex(key);
    flowIndex = (flowState + 103) % 128;
    return result;
  }

  synchronized byte[] decrypt(byte[] data) throws StoreException {
    flowIndex = (flowState + 113) % 128;
    byte[] result = cipher.decrypt(data);
    int x = flowState + 113;
    flowIndex = x % 128;
    if (x % 2 != 0) {
      int trap = 50 / 0;
    }
    return result;
  }

  /**
   * Null key, empty key, null data or empty data all return without touching the engine; otherwise
   * the whole array is passed with offset 0.
   */
  synchronized void updateData(byte[] key, byte[] data) throws StoreException {
    int x = flowState + 121;
    flowIndex = x % 128;
    if (x % 2 != 0) {
      ((SecureStore) null).hashCode();
    }
    if (key == null) {
      return;
    }
    if (key.length > 0 && data != null) {
      flowState = (flowIndex + 47) % 128;
      if (data.length > 0) {
        cipher.update(key, data, 0, data.length);
        flowIndex = (flowState + 17) % 128;
      }
    }
  }

  synchronized void storeKey(byte[] key, byte[] value) throws StoreException {
    flowState = (flowIndex + 1) % 128;
    if (key != null) {
      int x = flowState + 107;
      flowIndex = x % 128;
      if (x % 2 != 0) {
        int trap = 81 / 0;
      }
      if (key.length > 0 && value != null) {
        int y = flowState + 77;
        flowIndex = y % 128;
        if (y % 2 != 0) {
          ((SecureStore) null).hashCode();
        }
        if (value.length > 0) {
          // The pad matches the value's length so the XOR covers every byte; e.g. value 0x0F with
          // pad 0x35 is stored as 0x3A.
          byte[] random = generateRandomBytes(value.length);

          String keyStr = toKeyString(key);

          // Storing under an existing key replaces both the pad and the masked value, keeping the
          // two maps consistent.
          keyCache.put(keyStr, random);

          byte[] xored = ByteArrays.xor(value, random);

          encrypted.put(keyStr, xored);
        }
      }
    }
    int z = flowState + 91;
    flowIndex = z % 128;
    if (z % 2 != 0) {
      ((SecureStore) null).hashCode();
    }
  }

  /**
   * Ignores a null or empty key or a null entry; an existing entry under the same key is replaced.
   */
  synchronized void putEntry(byte[] key, Destroyable entry) throws StoreException {
    int x = flowIndex + 45;
    flowState = x % 128;
    if (x % 2 == 0) {
      int trap = 4 / 0;
    }
    if (key != null && key.length > 0 && entry != null) {
      String asString = toKeyString(key);
      entries.put(asString, entry);
    }
    int y = flowState + 101;
    flowIndex = y % 128;
    if (y % 2 != 0) {
      ((SecureStore) null).hashCode();
    }
  }

  /**
   * Fills n bytes using a generator obtained reflectively from a static factory that takes a name
   * string, then calls a byte-array method on it; the data array is filled in place.
   */
  private byte[] generateRandomBytes(int n) {
    try {
      flowState = (flowIndex + 75) % 128;

      byte[] data = new byte[n];
      try {
        String name = decode("").intern();
        Object generator;
        try {
          generator = Class.forName(
                  decodeName((byte) FIELD4[7], (byte) FIELD4[82], (byte) (FIELD1_OFFSET << 1)))
              .getMethod(decodeName((byte) FIELD4[14], (byte) -FIELD4[6], (byte) FIELD4[0]),
                  String.class)
              .invoke(null, new Object[] {name});
        } catch (Throwable err) {
          Throwable cause = err.getCause();
          if (cause != null) throw cause;
          throw err;
        }
        try {
          Class<?> cls = Class.forName(
              decodeName((byte) FIELD4[7], (byte) FIELD4[82], (byte) (FIELD1_OFFSET << 1)));
          byte tableByte = (byte) FIELD4[0];
          cls.getMethod(decodeName(tableByte, tableByte, (byte) (tableByte | 0x32)), byte[].class)
              .invoke(generator, new Object[] {data});
        } catch (Throwable err) {
          Throwable cause = err.getCause();
          if (cause != null) throw cause;
          throw err;
        }
      } catch (NoSuchAlgorithmException nsae) {
        // If the named algorithm is unavailable, the buffer is filled by ByteUtils.fillRandom
        // instead.
        return ByteUtils.fillRandom(data);
      }

      flowIndex = (flowState + 3) % 128;
      return data;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Null or empty keys return a new empty array rather than null.
   */
  synchronized byte[] retrieve(byte[] key) throws StoreException {
    if (key != null) {
      int x = flowIndex + 115;
      flowState = x % 128;
      if (x % 2 == 0) {
        int trap = 90 / 0;
      }
      if (key.length > 0) {
        int y = flowState + 87;
        flowIndex = y % 128;

        String keyStr = toKeyString(key);

        byte[] encryptedData = encrypted.get(keyStr);
        byte[] randomBytes = keyCache.get(keyStr);
        // XORing with the same pad undoes the mask from storeKey; 0x3A XOR 0x35 gives back 0x0F.
        byte[] result = ByteArrays.xor(encryptedData, randomBytes);
        if (y % 2 != 0) {
          int trap = 56 / 0;
        }

        int z = flowState + 1;
        flowIndex = z % 128;
        if (z % 2 != 0) {
          ((SecureStore) null).hashCode();
        }
        return result;
      }
    }

    return new byte[0];
  }

  /**
   * Returns null both for a null or empty key and for a key that was never put.
   */
  synchronized Destroyable getEntry(byte[] key) throws StoreException {
    if (key != null && key.length > 0) {
      flowState = (flowIndex + 117) % 128;
      String keyStr = toKeyString(key);
      return entries.get(keyStr);
    }

    int x = flowState + 35;
    flowIndex = x % 128;
    if (x % 2 != 0) {
      ((SecureStore) null).hashCode();
    }
    return null;
  }

  /**
   * Null or empty input returns false without consulting the engine.
   */
  synchronized boolean isValid(byte[] data) throws StoreException {
    if (data != null && data.length != 0) {
      boolean valid = cipher.contains(data);
      int x = flowIndex + 117;
      flowState = x % 128;
      if (x % 2 == 0) {
        int trap = 48 / 0;
      }
      return valid;
    }

    flowState = (flowIndex + 83) % 128;
    return false;
  }

  synchronized boolean hasKey(byte[] key) throws StoreException {
    if (key != null) {
      int x = flowIndex + 91;
      flowState = x % 128;
      if (x % 2 == 0) {
        int trap = ((Object[]) null).length;
      } else if (key.length == 0) {
        return false;
      }

      // Presence is judged by encrypted alone, so a key that only has a Destroyable in entries
      // reports false.
      String keyStr = toKeyString(key);

      boolean contains = encrypted.containsKey(keyStr);

      flowIndex = (flowState + 27) % 128;
      return contains;
    }
    return false;
  }

  synchronized void clear() {
    int x = flowIndex + 61;
    flowState = x % 128;

    // Empties the engine and all three maps, so every stored value, pad and entry is gone
    // afterwards.
    cipher.clear();
    encrypted.clear();
    keyCache.clear();
    entries.clear();

    if (x % 2 == 0) {
      int trap = ((Object[]) null).length;
    }
  }

  static void initSeed() {
    seed = 7176553880753057807L;
  }

  private static void initField4() {
    FIELD4 = new byte[] {};
    FIELD1_OFFSET = 21;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Decodes a string whose first four decoded characters act as a key for the rest and are dropped
   * from the result.
   */
  private static String decode(String arg4) {
    flowState = (flowIndex + 13) % 128;
    char[] s = null;
    if (arg4 != null) {
      int x = flowIndex + 33;
      flowState = x % 128;
      s = arg4.toCharArray();
      if (x % 2 == 0) {
        int trap = ((Object[]) null).length;
      }
    }

    char[] arr = StringDecoder.decode(seed, s);
    int i = 4;
    flowState = (flowIndex + 77) % 128;
    while (i < arr.length) {
      flowIndex = (flowState + 121) % 128;
      // The long product is truncated to 16 bits by the casts; at i = 4 the multiplier is 0, so
      // that character is XORed only with arr[0].
      arr[i] = (char) (int) (arr[i] ^ arr[i % 4] ^ (i - 4) * seed);
      i++;
    }
    return new String(arr, 4, arr.length - 4);
  }

  // Rebuilds a reflective name from the lookup table.
  private static String decodeName(byte b1, short s, int i1) {
    // Output has b1 + 9 bytes; the first is 110 - s, and each next byte is the previous plus
    // table[77 - i1 + k] minus 3, with k counting from 0.
    int len = b1 + 9;
    int offset = 77 - i1;
    int idx = 0;
    int val = 110 - s;
    byte[] table = FIELD4;
    byte[] str = new byte[len];
    len--;
    int last = 0;
    int step = 0;
    boolean emit;
    if (table == null) {
      last = len;
      step = val;
      emit = false;
    } else {
      emit = true;
    }
    while (true) {
      if (emit) {
        str[idx] = (byte) val;
        if (idx == len) {
          // The hibyte constructor makes each char the byte's unsigned value with a zero high
          // byte.
          return new String(str, 0);
        }
        idx++;
        last = val;
        step = table[offset];
        emit = false;
        continue;
      }
      val = last + step - 3;
      offset++;
      emit = true;
    }
  }
}
