/*
 * Checked exception that passes its message and cause straight to Exception.
 */
package util.sdk.core.exceptions;

/**
 * The OOB secure store could not be set up.
 */
public class SetupException extends Exception {

    public SetupException(String message, Throwable cause) {
        super(message, cause);
    }
}
