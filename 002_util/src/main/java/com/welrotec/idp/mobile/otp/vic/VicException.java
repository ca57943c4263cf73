/*
 * Signals VIC errors under category 3000 with code TOKEN_VIC_RELATED_ERROR, optionally keeping a
 * cause.
 */
package com.welrotec.idp.mobile.otp.vic;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * Exception for VIC related errors.
 */

public class VicException extends IdpException {
    /**
     * Keeps the underlying failure as the cause.
     */
    public VicException(Throwable cause, String message) {
        super(3000, VicResultCode.TOKEN_VIC_RELATED_ERROR, cause, message);
    }

    public VicException(String message) {
        super(3000, VicResultCode.TOKEN_VIC_RELATED_ERROR, message);
    }
}
