package com.welrotec.idp.mobile.authentication;

/**
 * Module for implementing authentication functionality.
 */
public class AuthenticationModule {
    /**
     * Factory method to create a new Authentication module.
     *
     * @return a new instantiation of an AuthenticationModule.
     */
    public static AuthenticationModule create() {
        return new AuthenticationModule();
    }

    private AuthenticationModule() {
    }
}
