/*
 * Error type for key storage failures, created either empty or with a cause and message handed to
 * the base type.
 */
package util.storage;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

public class KeyStorageException extends IdpRuntimeException {
    public KeyStorageException() {
    }

    public KeyStorageException(Throwable cause, String message) {
        super(cause, message);
    }
}
