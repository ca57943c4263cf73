package com.welrotec.idp.mobile.authentication;

/**
 * Interface all AuthModes must implement. An {@link AuthMode} is activated
 * for an {@link Authenticatable} via
 * {@link Authenticatable#activateAuthMode(AuthMode, AuthInput)}, optionally
 * with user input represented as an {@link AuthInput}, and may be deactivated
 * again via {@link Authenticatable#deactivateAuthMode(AuthMode)}. Different
 * types of authentication mechanisms are implemented by extending this
 * interface.
 */
public interface AuthMode {
}
