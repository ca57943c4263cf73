package util.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import util.secure.crypto.api.CryptoException;

public class AesCipherTest {

    @Test
    public void roundTripsWithTheKeyHalfAndPadsIso7816() throws Exception {
        byte[] keyMaterial = AesCipher.randomBytes(32);
        byte[] iv = AesCipher.generateIv();
        byte[] data = "secret value".getBytes("UTF-8");
        byte[] sealed = AesCipher.encryptRange(keyMaterial, 0, 16, data, iv);
        assertEquals(16, sealed.length);
        assertFalse(Arrays.equals(data, Arrays.copyOf(sealed, data.length)));
        assertArrayEquals(data, AesCipher.decryptRange(keyMaterial, 0, 16, sealed, iv));
        // a whole block of data gets a whole block of padding
        assertEquals(32, AesCipher.encryptRange(keyMaterial, 0, 16, new byte[16], iv).length);
    }

    @Test
    public void reportsAWrongKeyWithThePaddingMessageTheStorageChecksFor() throws Exception {
        byte[] iv = AesCipher.generateIv();
        byte[] sealed = AesCipher.encryptRange(new byte[16], 0, 16, new byte[5], iv);
        byte[] otherKey = new byte[16];
        otherKey[0] = 1;
        try {
            AesCipher.decrypt(otherKey, sealed, iv);
            fail("expected CryptoException");
        } catch (CryptoException e) {
            assertEquals("Error in AESCBCISO7816D4Padding algorithm.", e.getMessage());
        }
    }
}
