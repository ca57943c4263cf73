/*
 * Checked exception that carries the message and cause of a failed JSON read.
 */
package util.sdk.net.json;

/**
 * A JSON text could not be read.
 */
public class JsonException extends Exception {

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
