/*
 * Carries a message and a cause to a ClientException whose constructor takes only a message.
 */
package util.sdk.core.errors;

import util.a.y.client.ClientException;

/**
 * The OOB secure store could not keep, derive or read a key; the request that needed it fails.
 */
public class StoreException extends ClientException {

    public StoreException(String message, Throwable cause) {
        super(message);
        // initCause attaches the cause after the message-only superclass constructor has run.
        initCause(cause);
    }
}
