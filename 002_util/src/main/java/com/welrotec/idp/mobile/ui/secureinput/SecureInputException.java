package com.welrotec.idp.mobile.ui.secureinput;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

/**
 * Base class for exceptions from the secure input module.
 *
 */
public class SecureInputException extends IdpRuntimeException {

    /**
     * Constructs a SecureInputException with the given cause and message.
     * @param e the cause
     * @param s the message
     */
    public SecureInputException(Throwable e, String s){
        // Keeps the cause so callers can reach the root failure.
        super(e, s);
    }

    /**
     * Constructor to create an exception when the message is the only piece of information available
     * @param s message for pointed exception
     */
    public SecureInputException(String s){
        // For failures with no underlying exception; no cause is recorded.
        super(s);
    }
}
