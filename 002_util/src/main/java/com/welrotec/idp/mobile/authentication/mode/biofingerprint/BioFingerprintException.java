package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import com.welrotec.idp.mobile.authentication.IdpAuthException;

/** [Deprecated]
 * Class representing specific biofingerprint exceptions.
 * Extends IdpAuthException.
 *
 */
@Deprecated
public class BioFingerprintException extends IdpAuthException {
    private Exception exception = null;

    /**
     * Creates a new exception.
     *
     * @param domain the result domain, passed as message argument.
     * @param code the result code.
     * @param message a formatted message to include with the exception.
     */
    public BioFingerprintException(final int domain, final int code, final String message) {
        super(code, message, new Object[] {domain});
    }

    /**
     * Creates a new exception.
     *
     * @param domain the result domain, passed as message argument.
     * @param code the result code.
     * @param message a formatted message to include with the exception.
     * @param ex an exception
     */
    public BioFingerprintException(final int domain, final int code, final String message, final Exception ex) {
        super(code, message, new Object[] {domain});
        this.exception = ex;
    }

    /**
     * Get the initial exception
     * @return Exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Add an exception to this BioFingerprintException
     * @param exception the initial exception
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

}
