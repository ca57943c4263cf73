/*
 * Encrypts 24 bytes, three DES blocks, with the JCE's DESede/CBC/NoPadding under a 24-byte key and
 * an 8-byte zero IV. It checks that ByteCipher gives the same ciphertext and decrypts it back.
 * Decrypting 12 bytes must throw BouncyCastle's DataLengthException.
 */
package util.cipher3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.DataLengthException;
import org.junit.Test;

/**
 * The block cipher of CryptoUtil.decrypt (the protected values of the legacy store): triple DES in
 * CBC mode with a zero IV and no padding, so only whole 8-byte blocks are taken.
 */
public class ByteCipherTest {

    @Test
    public void isTripleDesCbcWithAZeroIvAndRefusesAPartialBlock() throws Exception {
        byte[] key = new byte[24];
        for (int i = 0; i < key.length; i++) {
            // The bytes follow 31*i+5 truncated to a byte, so the three 8-byte DES keys differ.
            key[i] = (byte) (31 * i + 5);
        }
        byte[] data = new byte[24];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Cipher des = Cipher.getInstance("DESede/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        byte[] expected = des.doFinal(data);

        ByteCipher cipher = new ByteCipher(key);
        assertArrayEquals(expected, cipher.encrypt(data));
        assertArrayEquals(data, cipher.decrypt(expected));

        try {
            // 12 bytes is one and a half blocks; with no padding the leftover 4 bytes cannot be
            // processed.
            cipher.decrypt(new byte[12]);
            fail("a partial block was accepted");
        } catch (DataLengthException expectedFailure) {
        }
    }
}
