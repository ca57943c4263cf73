package com.welrotec.idp.mobile.otp.provisioning;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * This represents an exception thrown during provisioning.
 */
public class IdpProvisioningException extends IdpException {

    /**
     *Creates a new IdpProvisioningException with the provided error message.
     *
     * @param message String which contains an error message
     *
     * */
    public IdpProvisioningException(String message) {
        super(1000, 4000, message);
    }

    /**
     * Creates a new IdpProvisioningException with the provided error message and error code.
     * @param message String which contains an error message
     * @param errorCode result code
     */
    public IdpProvisioningException(String message, int errorCode) {
        super(1000, errorCode, message);
    }
}
