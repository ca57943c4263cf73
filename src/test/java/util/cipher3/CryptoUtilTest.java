/*
 * Encrypts a short ASCII secret with the JCE's AES/GCM/NoPadding under a 32-byte key, a 12-byte IV
 * and a 128-bit tag. It checks that CryptoUtil.encryptKeyed, given key, IV and data in that order,
 * gives the same bytes, and that decryptKeyed restores the secret.
 */
package util.cipher3;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The key wrapping of BioAuthInput and ProvisioningV3Protocol (CryptoUtil.encryptKeyed /
 * decryptKeyed): AES-GCM with a 128-bit tag and no associated data.
 */
public class CryptoUtilTest {

    @Test
    public void wrapsWithAesGcm() throws Exception {
        byte[] kek = new byte[32];
        byte[] iv = new byte[12];
        for (int i = 0; i < kek.length; i++) {
            kek[i] = (byte) (3 * i + 7);
        }
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) (0x80 + i);
        }
        byte[] secret = "token secret".getBytes(StandardCharsets.US_ASCII);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(kek, "AES"), new GCMParameterSpec(128, iv));
        byte[] expected = gcm.doFinal(secret);

        byte[] wrapped = CryptoUtil.encryptKeyed(kek, iv, secret);
        // GCM output is the ciphertext followed by the 16-byte tag, so the 12-byte "token secret"
        // wraps to 12+16 = 28 bytes.
        assertArrayEquals(expected, wrapped);
        assertArrayEquals(secret, CryptoUtil.decryptKeyed(kek, iv, wrapped));
    }
}
