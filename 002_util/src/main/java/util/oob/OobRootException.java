/*
 * Reports root-policy failures as an OobException with the fixed error code 5019, with or without
 * a cause.
 */
package util.oob;

import com.welrotec.idp.mobile.oob.OobException;

public class OobRootException extends OobException {

    // Static fields
    private static final int ERROR_CODE = 5019;

    public OobRootException(Throwable cause, String message) {
        super(ERROR_CODE, cause, message);
    }

    public OobRootException(String message) {
        super(ERROR_CODE, message);
    }
}
