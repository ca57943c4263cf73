/*
 * Derives a 256-bit key from an ASCII password and a salt at 100 iterations through the JCE's
 * PBKDF2WithHmacSHA256. It checks that CipherUtil.decrypt returns the same 32 bytes when given
 * password bytes, salt, iteration count and bit length in that order.
 */
package util.crypto;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;

/**
 * The key derivation of the secure storage (KeyCipher calls CipherUtil.decrypt(password, salt,
 * iterations, bits)): PBKDF2 with HMAC-SHA256.
 */
public class CipherUtilTest {

    @Test
    public void derivesPbkdf2WithHmacSha256() throws Exception {
        String password = "device data";
        byte[] salt = "salt of the store".getBytes(StandardCharsets.US_ASCII);
        byte[] expected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 100, 256)).getEncoded();

        assertArrayEquals(expected,
                CipherUtil.decrypt(password.getBytes(StandardCharsets.US_ASCII), salt, 100, 256));
    }
}
