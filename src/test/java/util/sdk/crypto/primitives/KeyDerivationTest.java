package util.sdk.crypto.primitives;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import util.cipher3.CryptoUtils;
import util.sdk.crypto.params.CipherParams;

public class KeyDerivationTest {

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    @Test
    public void derivesPbkdf2HmacSha256() throws Exception {
        // RFC 7914, section 11: PBKDF2-HMAC-SHA256("passwd", "salt", 1, 64)
        assertArrayEquals(hex("55ac046e56e3089fec1691c22544b605f94185216dde0465e68b9d57c20dacbc"
                        + "49ca9cccf179b645991664b39d77ef317c71b845b1e30bd509112041d3a19783"),
                KeyDerivation.transform(CipherParams.DEFAULT, "passwd".getBytes("US-ASCII"),
                        "salt".getBytes("US-ASCII"), 1, 64));
        // the secure store's key: 16 bytes, many iterations, same function
        byte[] key = CryptoUtils.deriveKey(CipherParams.DEFAULT, "passwd".getBytes("US-ASCII"),
                "salt".getBytes("US-ASCII"), 1000, 16);
        assertEquals(16, key.length);
        assertArrayEquals(key, KeyDerivation.transform(CipherParams.DEFAULT, "passwd".getBytes("US-ASCII"),
                "salt".getBytes("US-ASCII"), 1000, (byte) 16));
    }
}
