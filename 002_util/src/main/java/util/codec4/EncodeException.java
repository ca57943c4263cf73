/*
 * Unchecked, so callers of encrypt need not declare it; it keeps the message and the cause.
 */
package util.codec4;

/**
 * Thrown by {@link StreamCipher#encrypt(byte[])} when its input cannot be encoded.
 */
public class EncodeException extends IllegalStateException {

    public EncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
