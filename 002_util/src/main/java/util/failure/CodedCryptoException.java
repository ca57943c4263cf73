/*
 * Unchecked exception that carries a numeric code next to its message and takes no cause.
 */
package util.failure;

/**
 * Unchecked cryptographic error carrying an error code.
 */
public class CodedCryptoException extends RuntimeException {
    private final int code;

    public CodedCryptoException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
