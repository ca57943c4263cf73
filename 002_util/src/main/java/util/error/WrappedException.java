/*
 * Checked exception that keeps the library failure as its cause, with a message of its own.
 */
package util.error;

/**
 * A failure of the cryptographic library (bad padding, wrong key...) passed on with its message.
 */
public class WrappedException extends Exception {
    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
