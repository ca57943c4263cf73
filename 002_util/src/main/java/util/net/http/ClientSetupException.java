/*
 * Checked exception for failures while setting up an HTTP client, with or without a wrapped cause.
 */
package util.net.http;

public final class ClientSetupException extends Exception {
    public ClientSetupException(String message) {
        super(message);
    }

    public ClientSetupException(String message, Throwable cause) {
        super(message, cause);
    }
}
