/*
 * Encrypts an ASCII text with the JCE's AES/CBC/PKCS5Padding and checks that
 * CipherUtil.processBytes(data, iv, key) decrypts it back. One block encrypted without padding
 * must instead throw BouncyCastle's InvalidCipherTextException.
 */
package util.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.junit.Test;

/**
 * The payload of an encrypted MSP frame is AES-CBC with PKCS#7 padding; MspFrameParser
 * hands CipherUtil the data, the IV and the derived key, in that order.
 */
public class CipherUtilTest {

    @Test
    public void decryptsAnMspPayloadAndRefusesABadPadding() throws Exception {
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (i * 7 + 1);
            iv[i] = (byte) (0xF0 - i);
        }
        // The text is 32 bytes, exactly two AES blocks, so PKCS#7 adds a full block of sixteen
        // bytes of value 16 and the ciphertext is 48 bytes.
        byte[] payload = "0xD1 frame payload of two blocks".getBytes(StandardCharsets.US_ASCII);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        assertArrayEquals(payload, CipherUtil.processBytes(aes.doFinal(payload), iv, key));

        // a last block ending in 0x00 has no valid PKCS#7 padding
        Cipher raw = Cipher.getInstance("AES/CBC/NoPadding");
        raw.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        try {
            // The plain block is all zeros, so the pad length read from its last byte is 0,
            // outside the valid range of 1 to 16.
            CipherUtil.processBytes(raw.doFinal(new byte[16]), iv, key);
            fail("a bad padding was accepted");
        } catch (InvalidCipherTextException expected) {
        }
    }
}
