/*
 * Runtime exception for activation failures; the formatting constructor uses Locale.US so messages
 * do not vary with device locale.
 */
package com.welrotec.idp.mobile.core;

import java.util.Locale;

public class ActivationException extends IdpRuntimeException {

    public ActivationException(String detailMessage) {
        super(detailMessage);
    }

    public ActivationException(Throwable cause, String message, Object... args) {
        super(String.format(Locale.US, message, args), cause);
    }
}
