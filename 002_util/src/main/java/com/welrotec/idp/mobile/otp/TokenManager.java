package com.welrotec.idp.mobile.otp;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.Map;
import java.util.Set;

/**
 * Tokens can be removed either by name or by instance. getTokenNames returns names only, so a
 * lookup by name is the way back to a token.
 */
public interface TokenManager {

    /**
     * The callback called when the token creation process is finished.
     */
    interface TokenCreationCallback {
        /**
         * A new token is successfully created.
         *
         * @param token the token being created. It can be <code>null</code>.
         * @param attributes A dictionary of attributes returned by the provisioning
         */
        void onSuccess(Token token, Map<String, String> attributes);

        /**
         * An error occurred while creating the token.
         *
         * @param error The error that occurred.
         */
        void onError(IdpException error);
    }

    /**
     * Remove an OTP token.
     *
     * @param tokenName the token to remove.
     * @return whether the token was removed
     * @throws IdpException if an unexpected error occurs.
     */
    boolean removeToken(String tokenName) throws IdpException;

    /**
     * Remove an OTP token.
     *
     * @param token the token to remove.
     * @return whether the token was removed
     * @throws IdpException if an unexpected error occurs.
     */
    boolean removeToken(Token token) throws IdpException;

    /**
     * Retrieves the list of active tokens.
     *
     * @return A list of active tokens name
     * @throws IdpStorageException if an unexpected error occurs.
     */
    Set<String> getTokenNames() throws IdpStorageException;
}
