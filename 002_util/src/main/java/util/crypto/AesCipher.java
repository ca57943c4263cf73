/*
 * Runs AES-CBC through JCE. The range methods add and remove ISO/IEC 7816-4 padding themselves
 * around a NoPadding cipher and can use part of a larger key array. Random keys and IVs come from
 * one shared SecureRandom.
 */
package util.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.secure.crypto.api.CryptoException;

/**
 * AES-CBC helpers of the secure storage (KeyCipher). The storage pads with ISO/IEC 7816-4 (0x80 then
 * zeros); {@link #decryptDefault} takes the default PKCS#5 padding.
 */
public final class AesCipher {
    private static final int BLOCK = 16;
    private static final String PADDING_ERROR = "Error in AESCBCISO7816D4Padding algorithm.";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AesCipher() {
    }

    public static byte[] randomBytes(final int length) {
        final byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    /** @return a random 128-bit AES key */
    public static byte[] generateKey() {
        return randomBytes(BLOCK);
    }

    /** @return a random IV of one AES block */
    public static byte[] generateIv() {
        return randomBytes(BLOCK);
    }

    /** Encrypts data with the key bytes key[offset, offset + length), padding ISO/IEC 7816-4. */
    public static byte[] encryptRange(final byte[] key, final int offset, final int length, final byte[] data,
                                      final byte[] iv) throws CryptoException {
        // Always adds padding: 20 bytes become 32, 16 bytes become 32 (a whole extra block), and 0
        // bytes become 16.
        final byte[] padded = new byte[(data.length / BLOCK + 1) * BLOCK];
        System.arraycopy(data, 0, padded, 0, data.length);
        // The rest of the new array is already zero in Java, so the padding reads 0x80 followed by
        // zeros.
        padded[data.length] = (byte) 0x80;
        return run(Cipher.ENCRYPT_MODE, "AES/CBC/NoPadding", key, offset, length, padded, iv);
    }

    /** Decrypts data with the key bytes key[offset, offset + length) and removes the ISO/IEC 7816-4 padding. */
    public static byte[] decryptRange(final byte[] key, final int offset, final int length, final byte[] data,
                                      final byte[] iv) throws CryptoException {
        final byte[] padded = run(Cipher.DECRYPT_MODE, "AES/CBC/NoPadding", key, offset, length, data, iv);
        // Scans back over trailing zeros to the 0x80 marker. A block with 20 data bytes, 0x80 and
        // 11 zeros gives end = 20 and 20 bytes out. All zeros, or a different last non-zero byte,
        // is a padding error.
        int end = padded.length - 1;
        while (end >= 0 && padded[end] == 0) {
            end--;
        }
        if (end < 0 || padded[end] != (byte) 0x80) {
            throw new CryptoException(PADDING_ERROR);
        }
        // end is the marker's index, which equals the length of the data before it.
        final byte[] out = new byte[end];
        System.arraycopy(padded, 0, out, 0, end);
        return out;
    }

    public static byte[] decrypt(final byte[] key, final byte[] data, final byte[] iv) throws CryptoException {
        // Uses the whole key array as the key, so it must be 16, 24 or 32 bytes long.
        return decryptRange(key, 0, key.length, data, iv);
    }

    public static byte[] decryptDefault(final byte[] key, final byte[] data, final byte[] iv) throws CryptoException {
        return run(Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding", key, 0, key.length, data, iv);
    }

    private static byte[] run(final int mode, final String transformation, final byte[] key, final int offset,
                              final int length, final byte[] data, final byte[] iv) throws CryptoException {
        try {
            final Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, new SecretKeySpec(key, offset, length, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(PADDING_ERROR);
        }
    }
}
