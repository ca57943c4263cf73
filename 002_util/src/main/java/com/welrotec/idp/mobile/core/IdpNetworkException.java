package com.welrotec.idp.mobile.core;

/**
 * Represents a problem during the network connection.
 *
 */
public class IdpNetworkException extends IdpException {

    //region Constructors

    /**
     * Constructor for {@code IdpNetworkException}.
     *
     * @param cause
     *        the cause. A {@code null} value is permitted, and indicates that the cause is nonexistent or unknown.
     * @param message
     *        the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
     */
    public IdpNetworkException(Throwable cause, String message) {
        // Domain and code are fixed to IDP and TOKEN_NETWORK_ERROR, so callers can recognise
        // network failures by code alone. The message is still run through String.format, so a
        // literal percent sign must be escaped.
        super(IdpResultDomain.IDP, IdpResultCode.TOKEN_NETWORK_ERROR, cause, message);
    }

    /**
     * Constructor for {@code IdpNetworkException}.
     *
     * @param message
     *        the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
     */
    public IdpNetworkException(String message) {
        // The cause is null here, and a null message is stored as an empty string.
        super(IdpResultDomain.IDP, IdpResultCode.TOKEN_NETWORK_ERROR, message);
    }

    //endregion
}
