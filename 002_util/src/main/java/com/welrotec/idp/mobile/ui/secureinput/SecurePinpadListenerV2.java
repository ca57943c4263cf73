package com.welrotec.idp.mobile.ui.secureinput;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;

/**
 * Listener to retrieve secure input from the random pinpad and interact with the keypad.
 *
 **/

public interface SecurePinpadListenerV2 {
    /**
     * Notifies client whenever the entered length of a particular field is altered.
     * @param oldLength length of the recorded input.
     * @param newLength updated length of the recorded input.
     **/
    void onKeyPressedCountChanged(int oldLength, int newLength);

    /**
     * Notifies about the transition from one field to another.
     * @param newlySelectedFieldIndex index of the field that is selected.
     * @see SecureInputUi#selectInputField(int)
     *
     **/
    void onInputFieldSelected(int newlySelectedFieldIndex);

    /**
     * Notifies about the actual event of key 'OK' being pressed.
     * <br>Can be overridden with 'empty' body when not required.
     **/
    void onOkButtonPressed();

    /**
     * Notifies about the actual event of key 'Delete' being pressed.
     * <br>Can be overridden with 'empty' body when not required.
     **/

    void onDeleteButtonPressed();
    /**
     * Get one or two PINs input, to be consumed by the client app developer by the implementation of the method.
     * <br>If the pin pad is not in double password entry mode, only the first {@link PinAuthInput} is filled.
     *
     * @param firstPin  First Entered Password.
     * @param secondPin Second Entered Password.
     */
    void onFinish(PinAuthInput firstPin, PinAuthInput secondPin);

    /**
     * Notifies from any errors that may occur during the run-time inside the SDK while entering the input or while setting a
     * value.
     *
     * @param errorMessage string containing exception description
     */
    void onError(String errorMessage);
}
