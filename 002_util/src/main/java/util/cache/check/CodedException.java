/*
 * Attaches an integer code to the message of an EmvException so that callers can act on the code.
 */
package util.cache.check;

import com.welrotec.idp.mobile.qr.emv.exception.EmvException;

public class CodedException extends EmvException {

    private final int code;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The cause must itself be a CodedException.
     */
    public CodedException(int code, String message, CodedException cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
