package com.welrotec.idp.mobile.authentication;

/**
 * The base interface which all authentication service implementations must
 * extend.
 * 
 */
public interface AuthService {
	/**
	 * Returns the authentication mode provided by this service.
	 * 
	 * @return the AuthMode of this service
	 */
	public AuthMode getAuthMode();

	/**
	 * Detects if the authentication mode is supported on this platform.
	 * 
	 * @return true if the mode is supported, false otherwise
	 */
	public boolean isSupported();

	/**
	 * Detects if the authentication mode is supported on this platform and ready to be enabled.
	 * 
	 * @return true if the mode is ready, false otherwise
	 */
	public boolean isConfigured();

}
