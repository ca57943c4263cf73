package com.welrotec.idp.mobile.authentication;

/**
 * An interface which all AuthInputs must extend. This is used for input on
 * {@link Authenticatable#activateAuthMode(AuthMode, AuthInput)}.
 * 
 */
public interface AuthInput extends Wipeable {
}
