package util.secure.store;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * J28 (DSKPP): the MAC and key derivation of SecureCipher run through KeystreamCipher, an HMAC-SHA256
 * pseudo-random function in counter mode: block i (from 1, a big-endian int) is HMAC(key, i || data), and the
 * blocks are cut to the length asked for.
 */
public class KeystreamCipherTest {

    private static byte[] hmac(byte[] key, int counter, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(new byte[] {(byte) (counter >> 24), (byte) (counter >> 16), (byte) (counter >> 8), (byte) counter});
        return mac.doFinal(data);
    }

    @Test
    public void expandsTheKeyBlockByBlockToTheLengthAsked() throws Exception {
        byte[] key = "0123456789abcdef0123".getBytes(StandardCharsets.US_ASCII);
        byte[] data = "server nonce | client nonce".getBytes(StandardCharsets.US_ASCII);
        KeystreamCipher prf = new KeystreamCipher();

        assertArrayEquals(Arrays.copyOf(hmac(key, 1, data), 16), prf.transform(key, data, 16));

        byte[] two = new byte[40];
        System.arraycopy(hmac(key, 1, data), 0, two, 0, 32);
        System.arraycopy(hmac(key, 2, data), 0, two, 32, 8);
        assertArrayEquals(two, prf.transform(key, data, 40));
    }
}
