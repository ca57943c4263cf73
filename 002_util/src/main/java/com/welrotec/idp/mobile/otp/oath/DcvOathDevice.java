package com.welrotec.idp.mobile.otp.oath;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * Generates the dynamic CVV of a dual seed OATH token.
 */
public interface DcvOathDevice {

    /**
     * Generates a dynamic CVV.
     *
     * @param authInput the input unlocking the token.
     * @return the DCV.
     * @throws IdpException if the DCV could not be generated.
     */
    SecureString getDcv(AuthInput authInput) throws IdpException;

    /**
     * @return the number of seconds the last DCV stays valid.
     */
    int getLastDcvLifespan();
}
