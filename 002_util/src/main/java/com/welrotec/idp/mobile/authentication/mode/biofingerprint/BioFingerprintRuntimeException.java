package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

/** [Deprecated]
 * Class representing runtime exceptions.
 * Extends IdpRuntimeException.
 */
@Deprecated
public class BioFingerprintRuntimeException extends IdpRuntimeException {

    /**
     * Creates a new exception.
     *
     * @param code the result code.
     * @param message a message to include with the exception.
     * @param throwable the cause for the exception.
     */
    public BioFingerprintRuntimeException(final int code, final String message, final Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Creates a new Exception.
     *
     * @param code the result code.
     * @param message a message to include with the exception.
     */
    public BioFingerprintRuntimeException(final int code, final String message) {
        super(message);
    }

}
