/*
 * Checked exception with an optional message and cause, declared by every key creation, wrapping
 * and unwrapping call in CryptoFactory.
 */
package util.keys;

public class CryptoException extends Exception {
    public CryptoException() {
        super();
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoException(String message) {
        super(message);
    }
}
