/*
 * Unchecked key-error exception; the two-argument form hands its parent the cause before the
 * message.
 */
package util.idp.core;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

public class KeyException extends IdpRuntimeException {
    public KeyException() {
    }

    public KeyException(String s, Throwable e) {
        super(e,s);
    }

    public KeyException(String s) {
        super(s);
    }
}
