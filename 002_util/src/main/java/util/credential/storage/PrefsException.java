/*
 * Unchecked exception that carries an integer error code from its constructor, along with a reason
 * message and an underlying cause.
 */
package util.credential.storage;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

public class PrefsException extends IdpRuntimeException {

    private int errorCode = 3213;
    private int defaultCode = 1001;

    public PrefsException(int errorCode, String reason, Throwable cause) {
        super(reason, cause);
        this.errorCode = errorCode;
    }
}
