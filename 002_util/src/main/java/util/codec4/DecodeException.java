/*
 * Unchecked, so callers of decrypt need not declare it; it keeps the message and the cause.
 */
package util.codec4;

/**
 * Thrown by {@link StreamCipher#decrypt(byte[])} when its input cannot be decoded.
 */
public class DecodeException extends IllegalStateException {

    public DecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
