package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

/**
 * Thrown indicates that data is not in required format.
 */
public class DsDataFormatException extends IdpRuntimeException {

    /**
     * Constructs a DsDataFormatException with no detail message.
     */
    public DsDataFormatException() {
        super();
    }

    /**
     * Constructs a DsDataFormatException with the specified detail message.
     *
     * @param  message  the formattable reason for the exception
     */
    public DsDataFormatException(String message, Object ... args) {
        super(message, args);
    }

    /**
     * Constructs a new DsDataFormatException with the specified detail message
     * and cause.
     *
     * @param  cause  the cause of this exception
     * @param  message  the formattable reason for the exception
     */
    public DsDataFormatException(Throwable cause, String message, Object ... args) {
        super(cause, message, args);
    }
}
