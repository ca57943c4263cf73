package com.welrotec.idp.mobile.otp.provisioning;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;

/**
 *  callback interface for server pin input with DSKPP seed transfer.
 */
public interface DskppServerPinCallback {

    /**
     * Method called after successful pin entry.
     * @param pinAuthInput pin input object
     * @param pinPadInput second pin input object
     */
    void onPinEntered(PinAuthInput pinAuthInput, PinAuthInput pinPadInput);

    /**
     * Method called if user cancelled the pin entry.
     */
    void onPinEntryCancelled();
}
