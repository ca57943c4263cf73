package com.welrotec.idp.mobile.authentication;

/**
 * {@link AuthResultCode} is an enumeration of general result codes used by the
 * authentication module.
 */
public class AuthResultCode {

	/**
	 * Indicates an error occurred when migrating the authentication mode.
	 */
	public static final int AUTHENTICATION_MODE_MIGRATION_ERROR = 6000;

	/**
	 * Indicates that the user tried to use an authentication mode when it was
	 * not enabled.
	 */
	public static final int AUTHENTICATION_MODE_NOT_ENABLED_ERROR = 6001;

	/**
	 * Indicates that an error occurred when activating the
	 * {@link AuthMode}.
	 * 
	 * @see Authenticatable#activateAuthMode(AuthMode, AuthInput)
	 */
	public static final int AUTHENTICATION_MODE_ACTIVATION_ERROR = 6002;

	/**
	 * Indicates that an error occurred when de-activating the
	 * {@link AuthMode}.
	 * 
	 * @see Authenticatable#deactivateAuthMode(AuthMode)
	 */
	public static final int AUTHENTICATION_MODE_DEACTIVATION_ERROR = 6003;

	/**
	 * Indicates that an error occurred when removing an asset of the
	 * authentication mode.
	 */
	public static final int AUTHENTICATION_MODE_REMOVE_ASSET_ERROR = 6004;

	/**
	 * Indicates that the {@link AuthMode} was activated while another
	 * {@link AuthMode} was active, which is not allowed unless multiple
	 * authentication mode support is enabled.
	 * 
	 * @see Authenticatable#isMultiAuthModeEnabled()
	 */
	public static final int MULTI_AUTHENTICATION_MODE_NOT_ALLOWED = 6005;
	

	private AuthResultCode() {
	}
}
