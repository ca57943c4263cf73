package com.welrotec.idp.mobile.core;

import java.util.Locale;

/**
 * An unchecked exception of the library.
 *
 */
public class IdpRuntimeException extends RuntimeException {

    //region Constructors

    /**
     * Constructs a new runtime exception.
     */
    public IdpRuntimeException() {
        super();
    }

    /**
     * Constructor for {@code IdpRuntimeException}.
     *
     * @param message
     *        the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
     * @param params
     *        the parameters that to be replace inside the message.
     */
    public IdpRuntimeException(String message, Object... params) {
        // Delegates with a null cause so formatting happens in a single constructor.
        this(null, message, params);
    }

    /**
     * Constructor for {@code IdpRuntimeException}.
     *
     * @param cause
     *        the cause. A {@code null} value is permitted, and indicates that the cause is nonexistent or unknown.
     * @param message
     *        the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
     * @param params
     *        the parameters that to be replace inside the message.
     */
    public IdpRuntimeException(Throwable cause, String message, Object... params) {
        // Unlike IdpException, a null message is not replaced with an empty string here and is
        // passed straight to String.format. Formatting uses the US locale, and bad format
        // specifiers throw while the exception is being built.
        super(String.format(Locale.US, message, params), cause);
    }

    //endregion

}
