/*
 * Protects a caller's secret behind a platform key and keeps one shared byte blob per key name.
 * enroll makes a random 16-byte content key and wraps it twice through the session. It derives a
 * 32-byte key from that content key and encrypts the secret with it, then stores the ciphertext,
 * salt, iv, wrapped key, alias and nonce under keyId. authenticate reads those columns back and
 * calls the session in mode 2. It unwraps whatever storeData last placed under this keyName to
 * recover the content key, then re-derives the key and decrypts. storeData must therefore run
 * before authenticate, and wipe discards that blob.
 */
package util.auth.biometric;

import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthInput;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintException;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthInput;
import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import util.a.y.signature.MethodMarker;
import util.lib.core.codec.CharMixer;
import util.cipher3.CryptoUtil;
import util.sdk.crypto.primitives.KeyDerivation;
import util.idp.core.CodedException;
import util.error.WrappedException;
import util.hex.HexCodec;
import util.auth.modes.NativeAuthInput;
import util.crypto.codec2.RandomSource;
import util.device.probe.CodecUtil;
import util.device.probe.SecureBytes;
import util.device.probe.StringDecoder;
import util.lib.platform.keystore.cipher.CipherParams;

/**
 * One instance is bound to one keyName, and that name selects its entry in the static map shared
 * by every instance.
 */
public final class BioAuthInput implements BioFingerprintAuthInput, BiometricAuthInput, NativeAuthInput {
  /**
   * Native handle filled in once by the constructor and handed out unchanged by getHandle.
   */
  private Pointer handle;

  private BioFingerprintHandler keyStore;

  /**
   * Reassigned from ConfigLoader.getInstance at the start of enroll and authenticate; enroll's
   * storage-failure handler uses it to delete the alias it created.
   */
  private ConfigLoader session;

  private String keyName;

  /**
   * Static, so every instance built with the same keyName reads and replaces the same entry; a
   * Hashtable rejects null values, so storeData(null) throws NullPointerException.
   */
  private static Map<String, byte[]> dataByName;

  private static char[] charTable;
  private static char charKey;
  private static byte[] byteTable;
  private static int byteKey;

  static {
    // Runs once at class load, setting both decoding tables before any method can call a decoder
    // and creating the shared map.
    initByteTable();
    initCharTable();
    dataByName = new Hashtable<>();
  }

  /**
   * keyName is checked with requireAllNonEmpty before use. The native call writes the new handle
   * into a PointerByReference and its status goes through StringDecoder.validate. Any IdpException
   * is rethrown as IllegalStateException, with the message read reflectively from the exception.
   */
  public BioAuthInput(String keyName) {
    CodecUtil.requireAllNonEmpty(new String[]{keyName});
    this.keyStore = new BioFingerprintHandler();
    this.keyName = keyName;
    try {
      PointerByReference ref = new PointerByReference();
      StringDecoder.validate(SessionBridge.instance.createHandle(ref));
      this.handle = ref.getValue();
    } catch (IdpException ex) {
      throw new IllegalStateException(
          (String) invokeNoArg(IdpException.class, ex, decodeBytesToString((short) 0, (short) 6, (byte) 0)));
    }
  }

  public void storeData(byte[] code) {
    // The previous array is zeroized before removal so its bytes do not linger once replaced; the
    // caller's array itself becomes the stored value.
    if (dataByName.containsKey(this.keyName)) {
      CodecUtil.zeroize(dataByName.get(this.keyName));
      dataByName.remove(this.keyName);
    }
    dataByName.put(this.keyName, code);
  }

  // True when no non-empty data is stored under this key name.
  private boolean isDataMissing() {
    if (!dataByName.containsKey(this.keyName))
      return true;
    if (dataByName.get(this.keyName) == null)
      return true;
    if ((dataByName.get(this.keyName)).length == 0)
      return true;
    return false;
  }

  @Override
  public Pointer getHandle() {
    return this.handle;
  }

  @Override
  @MethodMarker
  public void wipe() {
    // Shares the clearing step of storeData, so wiping one instance also clears the entry for
    // every other instance with the same keyName.
    if (dataByName.containsKey(this.keyName)) {
      CodecUtil.zeroize(dataByName.get(this.keyName));
      dataByName.remove(this.keyName);
    }
  }

  /**
   * Any failure leaves the local buffers scrambled by the finally block, even when it fires
   * partway through.
   */
  public void enroll(String keyId, SecureByteArray secret) throws IdpAuthException, CodedException {
    byte[] kek = null, salt = null, cek = null, iv = null, wrappedCek = null, key = null, ciphertext = null,
        part = null, path = null, id = null;
    RandomSource random = new RandomSource();
    String alias = null;
    CodecUtil.requireAllNonEmpty(new String[]{keyId});
    CodecUtil.requireAllNonNull(secret);
    try {
      this.session = ConfigLoader.getInstance();
      CodecUtil.requireAllNonNull(this.session);
      // If the session lacks the entry named by the decoded literal, it is cleared before a new
      // key is created.
      if (!this.session.contains(decodeString("", (byte) 34, 6).intern()))
        this.session.clear();
      // Fresh 16-byte content key; only its wrapped forms and the data encrypted under it are
      // persisted.
      cek = random.nextBytes(16);
      alias = TokenStore.generateToken();
      CodecUtil.requireAllNonEmpty(new String[]{alias});
      this.session.createKey(alias);
      // Mode 1 with the new alias and no nonce; the returned bytes are kept as the NONCE column
      // and are passed back in authenticate.
      id = this.session.perform(ApplicationContextHolder.getContext(), 1, alias, null);
      CodecUtil.requireAllNonNull(new Object[]{id});
      // The content key is encrypted under PRIMARY, the session is prepared in mode 1, and the
      // result is encrypted again under SECONDARY to give the KEY column.
      wrappedCek = this.session.encrypt(cek, CipherParams.PRIMARY);
      CodecUtil.requireAllNonNull(new Object[]{wrappedCek});
      this.session.prepare(ApplicationContextHolder.getContext(), 1);
      key = this.session.encrypt(wrappedCek, CipherParams.SECONDARY);
      CodecUtil.requireAllNonNull(new Object[]{key});
      salt = random.nextBytes(32);
      CodecUtil.requireAllNonNull(new Object[]{salt});
      iv = random.nextBytes(16);
      CodecUtil.requireAllNonNull(new Object[]{iv});
      // A 32-character hex literal is decoded and appended, so path is the 16 content-key bytes
      // followed by those bytes.
      part = HexCodec.hexToBytes(decodeString("", (byte) 83, 32).intern());
      path = CodecUtil.concatBytes(cek, part);
      CodecUtil.requireAllNonNull(new Object[]{path});
      // One round with a random 32-byte salt yields a 32-byte key; authenticate must repeat
      // exactly these arguments to reproduce it.
      kek = KeyDerivation.transform(util.sdk.crypto.params.CipherParams.DEFAULT, path, salt, 1, 32);
      ciphertext = CryptoUtil.encryptKeyed(kek, iv, secret.toByteArray());
      Map values = new HashMap<>();
      // TAG holds intToBytes(1), and DATA holds the alias as bytes in the platform default
      // charset, which authenticate turns back into a String.
      values.put(SecretStore.Column.TAG.getColumnName(), HexCodec.intToBytes(1));
      values.put(SecretStore.Column.VALUE.getColumnName(), ciphertext);
      values.put(SecretStore.Column.SALT.getColumnName(), salt);
      values.put(SecretStore.Column.IV.getColumnName(), iv);
      values.put(SecretStore.Column.KEY.getColumnName(), key);
      values.put(SecretStore.Column.DATA.getColumnName(), alias.getBytes());
      values.put(SecretStore.Column.NONCE.getColumnName(), id);
      StoreHolder.getInstance().putBlobs(keyId, values);
    } catch (IdpStorageException ex) {
      // A storage failure removes the platform key and this name's blob so a half-written
      // enrollment leaves neither behind; the storage code is kept.
      this.session.deleteKey(alias);
      wipe();
      throw new IdpAuthException(ex.getCode(),
          (Throwable) invokeNoArg(IdpStorageException.class, ex, decodeBytesToString((short) 1, (short) -1, (byte) 0)),
          (String) invokeNoArg(IdpStorageException.class, ex, decodeBytesToString((short) 0, (short) 6, (byte) 0)),
          new Object[] { ex });
    } catch (BadPaddingException ex) {
      // The exception's hashCode serves as the error code here.
      throw new IdpAuthException(ex.hashCode(),
          (Throwable) invokeNoArg(BadPaddingException.class, ex, decodeBytesToString((short) 1, (short) -1, (byte) 0)),
          (String) invokeNoArg(BadPaddingException.class, ex, decodeBytesToString((short) 0, (short) 6, (byte) 0)),
          new Object[] { ex });
    } catch (IllegalBlockSizeException ex) {
      // Clears all handler state and the session, then reports 6216. If clearing itself throws,
      // 6217 is reported instead and the clean-up exception is dropped.
      try {
        (new BioFingerprintHandler()).clearAll();
        ConfigLoader.getInstance().clear();
      } catch (Exception e) {
        throw new IdpAuthException(6217,
            (Throwable) invokeNoArg(IllegalBlockSizeException.class, ex,
                decodeBytesToString((short) 1, (short) -1, (byte) 0)),
            (String) invokeNoArg(IllegalBlockSizeException.class, ex,
                decodeBytesToString((short) 0, (short) 6, (byte) 0)),
            new Object[] { ex });
      }
      throw new IdpAuthException(6216,
          (Throwable) invokeNoArg(IllegalBlockSizeException.class, ex,
              decodeBytesToString((short) 1, (short) -1, (byte) 0)),
          (String) invokeNoArg(IllegalBlockSizeException.class, ex,
              decodeBytesToString((short) 0, (short) 6, (byte) 0)),
          new Object[] { ex });
    } catch (WrappedException ex) {
      throw new IdpAuthException(ex.hashCode(),
          (Throwable) invokeNoArg(WrappedException.class, ex, decodeBytesToString((short) 1, (short) -1, (byte) 0)),
          (String) invokeNoArg(WrappedException.class, ex, decodeBytesToString((short) 0, (short) 6, (byte) 0)),
          new Object[] { ex });
    } finally {
      // Runs on success too, scrambling every temporary buffer including the nonce that was just
      // stored.
      CodecUtil.scrambleAll(new byte[][] { kek, salt, cek, iv, wrappedCek, key, ciphertext, part, path, id });
    }
  }

  /**
   * Returns the decrypted secret, or throws with code 6213 for an unknown keyId and 6215 when no
   * blob was stored for this keyName.
   */
  public SecureByteArray authenticate(String keyId) throws IdpAuthException, CodedException {
    byte[] ciphertext = null, salt = null, key = null, iv = null, plaintext = null, cek = null, kek = null, id = null,
        path = null, part = null, strid = null;
    CodecUtil.requireAllNonEmpty(new String[]{keyId});
    try {
      SecretStore storage = StoreHolder.getInstance();
      if (!storage.contains(keyId))
        throw new BioFingerprintException(4000, 6213, decodeString("", (byte) 14, 11).intern());
      Map values = storage.getBlobs(keyId);
      salt = (byte[]) values.get(SecretStore.Column.SALT.getColumnName());
      iv = (byte[]) values.get(SecretStore.Column.IV.getColumnName());
      ciphertext = (byte[]) values.get(SecretStore.Column.VALUE.getColumnName());
      // key receives the DATA column, the alias bytes written by enroll; the KEY column is not
      // read here.
      key = (byte[]) values.get(SecretStore.Column.DATA.getColumnName());
      id = (byte[]) values.get(SecretStore.Column.NONCE.getColumnName());
      CodecUtil.requireAllNonNull(new Object[]{salt});
      CodecUtil.requireAllNonNull(new Object[]{iv});
      CodecUtil.requireAllNonNull(new Object[]{ciphertext});
      CodecUtil.requireAllNonNull(new Object[]{key});
      CodecUtil.requireAllNonNull(new Object[]{id});
      this.session = ConfigLoader.getInstance();
      CodecUtil.requireAllNonNull(this.session);
      String alias = new String(key);
      CodecUtil.requireAllNonNull(alias);
      // Mode 2 is given the stored alias and the nonce from enrollment; its return value is
      // ignored.
      this.session.perform(ApplicationContextHolder.getContext(), 2, alias, id);
      if (true == isDataMissing())
        throw new BioFingerprintException(4000, 6215, decodeString("", (byte) 62, 19).intern());
      // The blob from storeData, not anything read from storage, is unwrapped under PRIMARY to
      // recover the content key.
      cek = this.session.decrypt(dataByName.get(this.keyName), CipherParams.PRIMARY);
      CodecUtil.requireAllNonNull(new Object[]{cek});
      // Same literal and derivation as enroll, so a matching content key and salt give the same
      // 32-byte key.
      part = HexCodec.hexToBytes(decodeString("", (byte) 83, 32).intern());
      CodecUtil.requireAllNonNull(new Object[]{part});
      path = CodecUtil.concatBytes(cek, part);
      kek = KeyDerivation.transform(util.sdk.crypto.params.CipherParams.DEFAULT, path, salt, 1, 32);
      plaintext = CryptoUtil.decryptKeyed(kek, iv, ciphertext);
      return new SecureBytes(plaintext, true);
    } catch (IdpStorageException ex) {
      throw new IdpAuthException(ex.getCode(),
          (Throwable) invokeNoArg(IdpStorageException.class, ex, decodeBytesToString((short) 1, (short) -1, (byte) 0)),
          (String) invokeNoArg(IdpStorageException.class, ex, decodeBytesToString((short) 0, (short) 6, (byte) 0)),
          new Object[] { ex });
    } catch (WrappedException ex) {
      throw new IdpAuthException(ex.hashCode(),
          (Throwable) invokeNoArg(WrappedException.class, ex, decodeBytesToString((short) 1, (short) -1, (byte) 0)),
          (String) invokeNoArg(WrappedException.class, ex, decodeBytesToString((short) 0, (short) 6, (byte) 0)),
          new Object[] { ex });
    } catch (BadPaddingException ex) {
      throw new IdpAuthException(ex.hashCode(),
          (Throwable) invokeNoArg(BadPaddingException.class, ex, decodeBytesToString((short) 1, (short) -1, (byte) 0)),
          (String) invokeNoArg(BadPaddingException.class, ex, decodeBytesToString((short) 0, (short) 6, (byte) 0)),
          new Object[] { ex });
    } catch (IllegalBlockSizeException ex) {
      try {
        (new BioFingerprintHandler()).clearAll();
        ConfigLoader.getInstance().clear();
      } catch (Exception e) {
        throw new IdpAuthException(6217,
            (Throwable) invokeNoArg(IllegalBlockSizeException.class, ex,
                decodeBytesToString((short) 1, (short) -1, (byte) 0)),
            (String) invokeNoArg(IllegalBlockSizeException.class, ex,
                decodeBytesToString((short) 0, (short) 6, (byte) 0)),
            new Object[] { ex });
      }
      throw new IdpAuthException(6216,
          (Throwable) invokeNoArg(IllegalBlockSizeException.class, ex,
              decodeBytesToString((short) 1, (short) -1, (byte) 0)),
          (String) invokeNoArg(IllegalBlockSizeException.class, ex,
              decodeBytesToString((short) 0, (short) 6, (byte) 0)),
          new Object[] { ex });
    } finally {
      CodecUtil.scrambleAll(new byte[][] { part, path, key, salt, iv, strid, plaintext, kek, cek, ciphertext, id });
    }
  }

  // Decodes an encoded string literal pairwise through the character table.
  private static String decodeString(String enc, byte k, int n) {
    char[] in = enc != null ? enc.toCharArray() : null;
    char[] table = charTable;
    int step = n;
    char mod = charKey;
    int key = k;
    char[] out = new char[step];

    // For an odd length, the last character is decoded alone by subtracting k, and the rest are
    // handled in pairs.
    if (step % 2 != 0) {
      step--;
      out[step] = (char)(in[step] - key);
    }
    if (step > 1) {
      for (int idx = 0; idx < step; idx += 2) {
        char a = in[idx];
        char b = in[idx + 1];
        // Two equal characters in a pair are each shifted down by k instead of using the table.
        if (a == b) {
          out[idx] = (char)(a - key);
          out[idx + 1] = (char)(b - key);
        } else {

          int a1 = CharMixer.rowOf(a, mod);
          int b1 = CharMixer.colOf(a, mod);
          int a2 = CharMixer.rowOf(b, mod);
          int b2 = CharMixer.colOf(b, mod);

          // Three cases decide a pair's output. A shared column mixes both rows. A shared row
          // mixes both columns. Otherwise each character takes its own row and the other's column.
          if (b1 == b2) {

            int a3 = CharMixer.mix(a1, mod);
            int b3 = CharMixer.mix(a2, mod);

            int a4 = CharMixer.mixWith(a3, b1, mod);
            int b4 = CharMixer.mixWith(b3, b2, mod);
            out[idx] = table[a4];
            out[idx + 1] =
                table[b4];

          } else if (a1 == a2) {

            int a5 = CharMixer.mix(b1, mod);
            int b5 = CharMixer.mix(b2, mod);

            int a6 = CharMixer.mixWith(a1, a5, mod);
            int b6 = CharMixer.mixWith(a2, b5, mod);
            out[idx] = table[a6];
            out[idx + 1] =
                table[b6];

          } else {

            int a7 = CharMixer.mixWith(a1, b2, mod);
            int b7 = CharMixer.mixWith(a2, b1, mod);

            out[idx] = table[a7];
            out[idx + 1] =
                table[b7];
          }
        }
      }
    }
    return new String(out);
  }

  static void initCharTable() {
    charTable = new char[0];
    charKey = '\006';
  }

  // Decodes an encoded member name from the byte table.
  private static String decodeBytesToString(short num, short off, byte pad) {
    // Output length is 10 - 2*num: num 0 gives 10 bytes, num 1 gives 8. The first byte is 103 +
    // 3*pad, and each later byte is the previous one minus the next table byte minus 9. With off 6
    // the reads start at index 11, and with off -1 at index 4.
    int read = off;
    int len = 10 - 2 * num;
    byte[] data = byteTable;
    int value = 3 * pad;
    value += 103;
    int idx = 0;
    read += 4;
    byte[] out = new byte[len];
    int prev = 0;
    int delta = 0;
    boolean emit;
    // Without a table the loop starts in compute mode with prev = read and delta = len.
    if (data == null) {
      prev = read;
      delta = len;
      emit = false;
    } else {
      emit = true;
    }
    while (true) {
      if (emit) {
        int pos = idx;
        read++;
        idx++;
        out[pos] = (byte) value;
        if (idx == len) {
          // The hibyte constructor maps each byte to a char whose high byte is 0.
          return new String(out, 0);
        }
        prev = value;
        delta = data[read];
        emit = false;
        continue;
      }
      value = prev + -delta - 9;
      emit = true;
    }
  }

  private static void initByteTable() {
    byteTable = new byte[0];
    byteKey = 168;
  }

  // Calls a public no-argument method by name, rethrowing the cause of any failure.
  private static Object invokeNoArg(Class<?> type, Object target, String methodName) {
    try {
      // Null parameter types and arguments are treated as empty, so only a public method with no
      // parameters matches. An InvocationTargetException is unwrapped below so that the target's
      // own exception surfaces.
      return type.getMethod(methodName, null).invoke(target, null);
    } catch (Throwable t) {
      Throwable cause = t.getCause();
      if (cause != null)
        throw rethrow(cause);
      throw rethrow(t);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
