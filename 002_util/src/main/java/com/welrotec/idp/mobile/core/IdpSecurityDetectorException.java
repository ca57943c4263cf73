package com.welrotec.idp.mobile.core;

/**
 * IdpException thrown during Security Detector processing.
 * <p>
 * The exception includes the reason of the problem as a code issue.
 *
 */
public final class IdpSecurityDetectorException extends IdpException {

    //region Constructors

    /**
     * @param code    The code error
     * @param message The message error
     * @param cause   the cause. A {@code null} value is permitted.
     */
    public IdpSecurityDetectorException(final int code, final String message, final Throwable cause) {
        // The domain defaults to IDP, while the code is whatever the caller passes, for example
        // one of the security detector codes 3300 to 3303.
        this(IdpResultDomain.IDP, code, message, cause);
    }

    /**
     * @param domain  The domain error
     * @param code    The code error
     * @param message The message error
     * @param cause   the cause. A {@code null} value is permitted.
     */
    public IdpSecurityDetectorException(final int domain, final int code, final String message, final Throwable cause) {
        // The message and cause are swapped into the parent's order here, and the message is
        // formatted with no params, so any percent sign in it must be escaped.
        super(domain, code, cause, message);
    }

    //endregion

}
