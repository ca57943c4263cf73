/*
 * Wraps Out-of-Band failures as IdpException, always passing 2000 as the first super argument; the
 * two constructors that take no error code pass 5000 in its place.
 */
package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * Represents an error when trying to perform an Out-of-Band operation.
 */
public class OobException extends IdpException {

	public OobException(int errorCode, Throwable throwable, String description) {
		super(2000, errorCode, throwable, description);
	}

	public OobException(int errorCode, String description) {
		super(2000, errorCode, description);
	}

	public OobException(Throwable throwable, String description) {
		super(2000, 5000, throwable, description);
	}

	public OobException(String description) {
		super(2000, 5000, description);
	}
}
