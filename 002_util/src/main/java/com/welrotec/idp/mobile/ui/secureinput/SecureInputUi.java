package com.welrotec.idp.mobile.ui.secureinput;

import android.support.v4.app.DialogFragment;

/**
 * A class containing method to interact with the Keypad UI.
 * <br>Changes to be done in the {@link DialogFragment} should be
 * done using {@link SecureInputUi#getDialogFragment()}.
 **/
public interface SecureInputUi {
    /**
     * Returns the {@link DialogFragment} of the keypad.
     * @return the DialogFragment instance of generated keypad.
     **/
    DialogFragment getDialogFragment();

    /**
     * Allows selecting the particular input field after keypad generation.
     * @param index of the input field to be selected.
     **/
    void selectInputField(int index);

    /**
     * Simulates the press of the OK Button on SecureInput UI.
     * @see SecureInputUi#getDialogFragment()
     * @see SecurePinpadListenerV2
     **/
    void simulateOkButtonPress();

    /**
     * Simulates the press of Delete Button on Secure Input UI.
     * It Deletes the character from the currently active field.
     * @see SecureInputUi#getDialogFragment()
     */
    void simulateDeleteButtonPress();

    /**
     * Clears the text in the secure input field.
     **/
    void clearInputText();
}
