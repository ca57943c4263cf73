/*
 * Turns text into the non-negative number its UTF-8 bytes spell, read big-endian.
 */
package util.otp.impl.encoding;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * Text encodings of OTP inputs.
 */
public final class TextEncoding {

    private TextEncoding() {
    }

    /**
     * @param text a text.
     * @return the UTF-8 bytes of the text as an unsigned number, to be formatted in hexadecimal.
     * @throws UnsupportedEncodingException if UTF-8 is not supported.
     */
    public static BigInteger convert(String text) throws UnsupportedEncodingException {
        // Signum 1 reads the bytes as unsigned, so "AB" (0x41 0x42) gives 16706. Leading zero
        // bytes add nothing to the value.
        return new BigInteger(1, text.getBytes("UTF-8"));
    }
}
