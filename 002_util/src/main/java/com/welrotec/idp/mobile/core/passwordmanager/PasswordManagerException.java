package com.welrotec.idp.mobile.core.passwordmanager;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * Exception raised by the password manager module.
 */
public class PasswordManagerException extends IdpException {

    /**
     * Constructor of the class.
     * 
     * @param errorCode An (sub) error code for the password manager.
     * @param description A detailed string description (can be null if no description available).
     */
    public PasswordManagerException(int errorCode, String description) {
        // 1001 is the module code for the password manager. The errorCode given here is only the
        // sub code within it.
        super(1001, errorCode, description);
    }

    /**
     * Constructor of the class.
     * 
     * @param errorCode An (sub) error code for the password manager.
     * @param description A detailed string description (can be null if no description available).
     * @param cause The platform exception which caused the {@link PasswordManagerException}.
     */
    public PasswordManagerException(int errorCode, String description, Throwable cause) {
        // Same module code as above. Note that IdpException takes the cause before the
        // description, so the order differs from this constructor.
        super(1001, errorCode, cause, description);
    }

}
