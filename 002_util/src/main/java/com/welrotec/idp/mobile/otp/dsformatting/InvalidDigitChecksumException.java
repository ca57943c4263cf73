/*
 * Exception signalling data that fails check-digit requirements; each constructor passes the same
 * fixed codes, including TOKEN_DS_INVALID_CHECK_DIGIT, differing only in whether a cause is
 * wrapped.
 */
package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.IdpException;

public class InvalidDigitChecksumException extends IdpException {

    public InvalidDigitChecksumException(Throwable cause, String message) {
        super(3000, DsFormattingResultCode.TOKEN_DS_INVALID_CHECK_DIGIT, cause, message);
    }

    /**
     * Same fixed codes as the constructor above, for failures detected directly rather than
     * wrapped from another exception.
     */
    public InvalidDigitChecksumException(String message) {
        super(3000, DsFormattingResultCode.TOKEN_DS_INVALID_CHECK_DIGIT, message);
    }

}
