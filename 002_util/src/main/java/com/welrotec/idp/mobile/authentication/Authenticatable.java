package com.welrotec.idp.mobile.authentication;

import com.welrotec.idp.mobile.core.IdpException;

import java.util.Set;

/**
 * Interface representing the methods to be implemented on an object which can
 * be authenticated. For example, a User would be Authenticatable.
 * 
 */
public interface Authenticatable {
	/**
	 * Returns a UUID for the Authenticatable entity.
	 * 
	 * @return a unique UUID the Authenticatable entity
	 * @throws IdpException
	 *             if the UUID cannot be retrieved
	 */
	public String getUUID() throws IdpException;

	/**
	 * Activates an authentication mode for Authenticatable entity. Depending
	 * on the authentication mode, user input may be required.
	 * 
	 * @param authMode
	 *            the authentication mode to activate.
	 * @param authInput
	 *            the input needed to activate the AuthMode, for example a
	 *            class that contains a PIN code.
	 * @throws IdpException
	 *             if the authentication mode cannot be activated
	 */
	public void activateAuthMode(AuthMode authMode, AuthInput authInput)
			throws IdpException;

	/**
	 * Whether or not multiple authentication modes is enabled.
	 * 
	 * @return true if multiple authentication modes is allowed in this
	 *         configuration, false otherwise.
	 * @throws IdpException
	 *             if the state cannot be determined
	 * 
	 */
	public boolean isMultiAuthModeEnabled() throws IdpException;

	/**
	 * Deactivate the authentication mode for this Authenticatable entity.
	 * Depending on the authentication mode, user input may be required.
	 * 
	 * @param authMode
	 *            the auth mode to de-activate
	 * @throws IdpException
	 *             if the authentication mode cannot be deactivated
	 */
	public void deactivateAuthMode(AuthMode authMode) throws IdpException;

	/**
	 * Returns the AuthModes that have been activated for this
	 * Authenticatable.
	 * 
	 * @return the active authentication modes
	 * @throws IdpException
	 *             if the activated modes cannot be retrieved
	 */
	public Set<AuthMode> getActivatedModes() throws IdpException;

	/**
	 * Returns true or false depending on whether the passed in AuthMode is
	 * activated for authentication.
	 * 
	 * @param authMode
	 *            the auth mode to check
	 * @return true - authMode is activated for authentication, false -
	 *         otherwise.
	 * @throws IdpException
	 *             if the state cannot be determined
	 */
	public boolean isAuthModeActive(AuthMode authMode) throws IdpException;
}
