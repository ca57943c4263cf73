/*
 * Checked exception that carries a message and an integer code; the one-argument constructor
 * delegates to the two-argument one with code 0, which getCode then returns.
 */
package util.secure.crypto.api;

/**
 * Error of the secure storage: a message and, where the storage gives one, an error code.
 */
public class CryptoException extends Exception {
    private final int code;

    public CryptoException(String message) {
        this(message, 0);
    }

    public CryptoException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * @return the error code given at creation, 0 if none was given
     */
    public int getCode() {
        return code;
    }
}
