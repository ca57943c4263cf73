/*
 * Exception type for the authentication module: each constructor fixes the domain to
 * AuthResultDomain.AUTHENTICATION and hands code, optional cause, message and format arguments to
 * IdpException.
 */
package com.welrotec.idp.mobile.authentication;

import com.welrotec.idp.mobile.core.IdpException;

public class IdpAuthException extends IdpException {

    public IdpAuthException(String message, Object... args) {
        // With no code given, the result code defaults to 4000.
        this(4000, message, args);
    }

    public IdpAuthException(int code, String message, Object... args) {
        super(AuthResultDomain.AUTHENTICATION, code, message, args);
    }

    public IdpAuthException(int code, Throwable throwable, String message, Object... args) {
        super(AuthResultDomain.AUTHENTICATION, code, throwable, message, args);
    }
}
