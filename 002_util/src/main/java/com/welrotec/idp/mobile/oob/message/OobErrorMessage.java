package com.welrotec.idp.mobile.oob.message;

/**
 * An outgoing message that reports an error to the service provider.
 */
public interface OobErrorMessage extends OobOutgoingMessage {

    /**
     * @return the error code.
     */
    int getErrorCode();

    /**
     * @return the error description.
     */
    String getErrorDescription();

    /**
     * @return the stack trace of the error.
     */
    String getErrorStackTrace();

    /**
     * @return the reference of the message the error is about.
     */
    String getExternalRef();
}
