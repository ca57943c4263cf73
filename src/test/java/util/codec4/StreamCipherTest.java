/*
 * Encodes four bytes, checks the exact text, and decodes it back.
 */
package util.codec4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The payload coding of ProvisioningMessageParser: Base64 with the URL-safe alphabet ('-' and '_')
 * and '.' as padding, through KeyTable on BouncyCastle's Base64Encoder.
 */
public class StreamCipherTest {

    @Test
    public void codesUrlSafeBase64WithDotPadding() {
        // FB FF BF give the sextets 62 63 62 63, which the URL-safe alphabet writes as -_-_; the
        // lone 01 gives AQ plus two dots of padding.
        byte[] data = {(byte) 0xFB, (byte) 0xFF, (byte) 0xBF, 0x01};
        byte[] coded = StreamCipher.encrypt(data);
        assertEquals("-_-_AQ..", new String(coded, StandardCharsets.US_ASCII));
        assertArrayEquals(data, StreamCipher.decrypt(coded));
    }
}
