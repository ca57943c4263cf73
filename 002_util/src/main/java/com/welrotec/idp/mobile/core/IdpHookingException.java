package com.welrotec.idp.mobile.core;

/**
 * An unchecked exception to represent an exception parsing the hooking data.
 *
 */
public class IdpHookingException extends IdpRuntimeException {

    /**
     * Constructs a new hooking runtime exception with the specified detail message.
     *
     * @param message
     *        the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
     * @param params
     *        the parameters that to be replace inside the message.
     */
    public IdpHookingException(String message, Object... params) {
        // The message is formatted by the parent with the US locale, and no cause can be attached
        // through this constructor.
        super(message, params);
    }

}
