/*
 * Unchecked wrapper that keeps an exception as its cause.
 */
package util.failure;

/**
 * Unchecked failure of a cryptographic operation, with its cause.
 */
public class CryptoFailure extends RuntimeException {
    public CryptoFailure(String message, Exception cause) {
        super(message, cause);
    }
}
