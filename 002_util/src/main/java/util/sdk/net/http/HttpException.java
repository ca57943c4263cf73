/*
 * Checked exception that carries the message and cause of a failed HTTP exchange.
 */
package util.sdk.net.http;

/**
 * An HTTP exchange with the OOB server failed.
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
