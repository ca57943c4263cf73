package com.welrotec.idp.mobile.otp;

import com.welrotec.idp.mobile.authentication.Authenticatable;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;

/**
 * OTP Authenticatable token.
 */
public interface Token extends Authenticatable {
    /**
     * Changes the PIN that is protecting the token.
     *
     * @param oldPin the current PIN
     * @param newPin the new PIN
     * @throws IdpException if an unexpected error occurs.
     */
    void changePin(PinAuthInput oldPin, PinAuthInput newPin) throws IdpException;

    /**
     * Upgrades a single factor token to a multi factor one by setting a PIN.
     *
     * @param newPin the PIN to set to protect the token
     * @throws IdpException if an unexpected error occurs.
     */
    void upgradeToMultiAuthMode(PinAuthInput newPin) throws IdpException;

    /**
     * Retrieves the token name.
     *
     * @return The token name associated with the token.
     */
    String getName();

    /**
     * Tells if a token is a Soft-OTP one.
     *
     * @return
     *      - true if the token is a soft token
     *      - false if the token is an hardware token
     */
    boolean isSoft();

    /**
     * Retrieves the identifier of the token.
     *
     * @return The identifier associated with the token.
     */
    int getUserTokenId();
}
