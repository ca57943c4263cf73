package com.welrotec.idp.mobile.otp.provisioning;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;

/**
 *  callback interface for local pin input with DSKPP seed transfer.
 */
public interface DskppLocalPinCallback {

    /**
     * Method called after successful pin entry of the token's new pin.
     * @param pinAuthInput pin input object
     */
    void onPinEntered(PinAuthInput pinAuthInput);

    /**
     * Method called if user cancelled the pin entry.
     */
    void onPinEntryCancelled();
}
