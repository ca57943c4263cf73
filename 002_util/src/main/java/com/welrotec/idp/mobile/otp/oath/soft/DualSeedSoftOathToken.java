package com.welrotec.idp.mobile.otp.oath.soft;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.oath.OathToken;

/**
 * A soft OATH token holding two seeds, one for the OTP and one for the dynamic CVV.
 */
public interface DualSeedSoftOathToken extends OathToken {

    /**
     * Selects the seed the devices created from this token use.
     *
     * @param index 0 or 1.
     * @throws IdpException if the seed could not be selected.
     */
    void selectKey(int index) throws IdpException;
}
