package com.welrotec.idp.mobile.core;

import java.util.Locale;

/**
 * Represents an error that occurred during processing at a lower level.
 * <p>
 * The exception includes the reason of the problem as a {@link #getCode code} and a {@link #getDomain domain}.
 *
 */
public class IdpException extends Exception {

    //region Properties

    private final int domain;
    private final int code;

    //endregion

    //region Constructors

    /**
     * Constructor for {@code IdpException}.
     *
     * @param domain
     *        the domain error.
     * @param code
     *        the code error.
     * @param message
     *        The detail message. The detail message is saved for later retrieval by the
     *        {@link #getMessage()} method.
     * @param params
     *        The parameters that to be replaced inside the message.
     */
    public IdpException(int domain, int code, String message, Object... params) {
        // Passes a null cause to the full constructor, so formatting and storage of domain and
        // code happen in one place and behave the same for both overloads.
        this(domain, code, null, message, params);
    }

    /**
     * Constructor for {@code IdpException}.
     *
     * @param domain
     *        the domain error.
     * @param code
     *        the code error.
     * @param cause
     *        the cause. A {@code null} value is permitted, and indicates that the cause is nonexistent or unknown.
     * @param message
     *        The detailed message. A {@code null} value is permitted, and indicates that the message saved will be an
     *        empty string; otherwise, the formatted message is saved for later retrieval
     *        by the {@link #getMessage()} method.
     * @param params
     *        The parameters that to be replace inside the message.
     */
    public IdpException(int domain, int code, Throwable cause, String message, Object... params) {
        // A null message becomes an empty string and is never formatted; otherwise the message is
        // formatted with the US locale so digits and separators do not depend on the device
        // locale. A message containing a stray percent sign, or placeholders without matching
        // params, makes String.format throw instead of building the exception.
        super((message == null) ? "" : String.format(Locale.US, message, params), cause);
        // Domain and code are final and set only here, so getDomain and getCode never change after
        // construction.
        this.domain = domain;
        this.code = code;
    }

    //endregion

    //region Accessors

    /**
     * Get the code error.
     *
     * @return the code error.
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Get the domain error. The domain specifies the category of the error.
     *
     * @return the domain error.
     */
    public int getDomain() {
        return this.domain;
    }

    //endregion

}
