package util.crypto.cipher;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.codec5.ByteArrays;
import util.device.probe.CodecUtil;
import util.idp.core.CodedException;
import util.store.Credential;
import util.store.CredentialReader;
import util.store.CredentialWriter;
import util.sdk.crypto.domains.PrivacyDomains;
import util.error.WrappedException;
import util.cipher3.CryptoUtil;
import util.sdk.crypto.storage.Store;

/**
 * This class implements storage and retrieval of values, encrypting those of
 * the protected privacy domain with a key made of salt and iv.
 */
public class EncryptedValueStore implements Store {
  private CredentialReader keySpec;
  private CredentialWriter storage;
  private byte[] salt;
  private byte[] iv;
  private static int charOffset;
  private static byte[] nameTable;

  static {
    initNameTable();
    charOffset = 170;
  }

  /**
   * Constructor.
   * 
   * @param keySpec source of stored values
   * @param storage destination of stored values
   * @param salt first part of the key
   * @param iv second part of the key
   */
  public EncryptedValueStore(final CredentialReader keySpec,
      final CredentialWriter storage, 
      final byte[] salt, 
      final byte[] iv) {
    if (null == keySpec) {
      throw new IllegalArgumentException(decode(2, 263, 31, "", false).intern());
    }
    if (null == storage) {
      throw new IllegalArgumentException(decode(2, 264, 32, "", true).intern());
    }
    this.keySpec = keySpec;
    this.storage = storage;
    this.salt = salt == null ? null : salt.clone();
    this.iv = iv == null ? null : iv.clone();
  }

  /**
   * Loads a value.  Values of the protected privacy domain are decrypted
   * before they are returned to the caller.
   * 
   * @param privacyDomain privacy domain under which the value resides
   * @return the value
   * @throws IdpStorageException 
   * @throws PasswordManagerException 
   * @throws DeviceFingerprintException 
   * @throws CodedException 
   */
  @Override
  public byte[] load(Credential privacyDomain)
          throws IdpStorageException,
                 PasswordManagerException,
                 DeviceFingerprintException,
                 CodedException
  {
    final byte[] encPrng = keySpec.read(privacyDomain);
    if (privacyDomain != PrivacyDomains.PROTECTED) return encPrng;
    final byte[] key = ByteArrays.concat(salt, iv);
    try {
      return CryptoUtil.decryptWithKey(encPrng, key);
    } catch (final WrappedException e) {
      final String message;
      try {
        message = (String) WrappedException.class
            .getMethod(decodeName((short) 0, 0, (byte) 0), (Class<?>[]) null)
            .invoke(e, (Object[]) null);
      } catch (final Throwable reflectionError) {
        final Throwable cause = reflectionError.getCause();
        if (cause != null) {
          throw rethrow(cause);
        }
        throw rethrow(reflectionError);
      }
      throw new IdpRuntimeException(e, message);
    } finally {
      CodecUtil.zeroize(encPrng);
      CodecUtil.zeroize(key);
    }
  }

  /**
   * Stores a value.  Values of the protected privacy domain are encrypted
   * before they are written.
   * 
   * @param privacyDomain privacy domain under which to store the value
   * @param pin the value
   * @throws IdpStorageException 
   * @throws PasswordManagerException 
   * @throws DeviceFingerprintException 
   * @throws CodedException 
   */
  @Override
  public void store(Credential privacyDomain, byte[] pin)
      throws IdpStorageException,
             PasswordManagerException,
             DeviceFingerprintException,
             CodedException 
    {
    if (privacyDomain == PrivacyDomains.PROTECTED) {
      byte[] encPrng = null;
      final byte[] key = ByteArrays.concat(salt, iv);
      try {
        encPrng = CryptoUtil.decrypt(pin, key);
        storage.write(privacyDomain, encPrng);
      } catch (final WrappedException e) {
        final String message;
        try {
          message = (String) WrappedException.class
              .getMethod(decodeName((short) 0, 0, (byte) 0), (Class<?>[]) null)
              .invoke(e, (Object[]) null);
        } catch (final Throwable reflectionError) {
          final Throwable cause = reflectionError.getCause();
          if (cause != null) {
            throw rethrow(cause);
          }
          throw rethrow(reflectionError);
        }
        throw new IdpRuntimeException(e, message);
      } finally {
        CodecUtil.zeroize(key);
        CodecUtil.zeroize(encPrng);
      }
    } else {
      storage.write(privacyDomain, pin);
    }
  }

  private static String decode(final int rotation, final int offset, final int length,
      final String encoded, final boolean reverse) {
    char[] source = null;
    if (encoded != null) {
      source = encoded.toCharArray();
    }
    char[] result = new char[length];
    for (int i = 0; i < length; i++) {
      result[i] = (char) (offset + source[i]);
      result[i] -= charOffset;
    }
    if (rotation > 0) {
      final char[] copy = new char[length];
      System.arraycopy(result, 0, copy, 0, length);
      System.arraycopy(copy, 0, result, length - rotation, rotation);
      System.arraycopy(copy, rotation, result, 0, length - rotation);
    }
    if (reverse) {
      final char[] reversed = new char[length];
      for (int i = 0; i < length; i++) {
        reversed[i] = result[length - i - 1];
      }
      result = reversed;
    }
    return new String(result);
  }

  @SuppressWarnings("deprecation")
  private static String decodeName(final short indexSeed, final int valueSeed, final byte lengthSeed) {
    int index = 4 - 2 * indexSeed;
    int value = 103 - 4 * valueSeed;
    final byte[] table = nameTable;
    int last = 10 - 4 * lengthSeed;
    int position = 0;
    final byte[] out = new byte[last];
    last--;
    if (table == null) {
      value = last + index - 7;
      index++;
    }
    while (true) {
      out[position] = (byte) value;
      if (position++ == last) {
        return new String(out, 0);
      }
      value = value + table[index] - 7;
      index++;
    }
  }

  private static void initNameTable() {
    nameTable = new byte[]{};
  }

  // Throws any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
