package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * This exception indicates that an OTP request has resulted in a wrap of the Cap token counter.
 */
public class WrappedCounterException extends IdpException {
    /**
     * Constructor for the WrappedCounterException.
     *
     * @param cause       The cause of this exception.
     * @param detailedMsg The message of this exception.
     */
    public WrappedCounterException(Throwable cause, String detailedMsg) {
        super(3000, CapResultCode.TOKEN_WRAPPED_COUNTER, cause, detailedMsg);
    }

    /**
     * Constructor for the WrappedCounterException.
     *
     * @param detailedMsg The message of this exception.
     */
    public WrappedCounterException(String detailedMsg) {
        super(3000, CapResultCode.TOKEN_WRAPPED_COUNTER, detailedMsg);
    }
}
