package com.welrotec.idp.mobile.ui.secureinput;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;

/**
 * Listener to retrieve secure input from the random pinpad.
 */
@Deprecated
public interface SecurePinpadListener {

    /**
     * Get one or two PINs input : this method is called when the input is finished. If the pin pad is not
     * in double password entry mode, only the first PinAuthInput is filled.
     *
     * @param firstPin first Pin.
     * @param secondPin second Pin.
     */
    @Deprecated
    void onFinish(PinAuthInput firstPin, PinAuthInput secondPin);

}
