package com.welrotec.idp.mobile.authentication;

/**
 * An enumeration of the domains within the Authentication module.
 * 
 */
public class AuthResultDomain {
	/** Authentication Module **/
	public static final int AUTHENTICATION = 4000;

	private AuthResultDomain() {
	}
}
