package com.welrotec.idp.mobile.core.root;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

import java.util.Locale;

/**
 * Runtime exception related to the root policy. The message is formatted with {@link Locale#US}.
 */
public class RootPolicyException extends IdpRuntimeException {

    /**
     * Leaves message and cause unset.
     */
    public RootPolicyException() {
    }

    public RootPolicyException(String message, Object... params) {
        this(null, message, params);
    }

    /**
     * params must match the format specifiers in message, or String.format throws. Locale.US keeps
     * number formatting the same on every device.
     */
    public RootPolicyException(Throwable cause, String message, Object... params) {
        super(String.format(Locale.US, message, params), cause);
    }
    
}
