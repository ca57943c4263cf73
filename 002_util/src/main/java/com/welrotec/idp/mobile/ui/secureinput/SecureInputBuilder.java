package com.welrotec.idp.mobile.ui.secureinput;

import android.support.v4.app.DialogFragment;

/**
 * Builder of the legacy secure pinpad, obtained from {@link SecureInputService#getSecureInputBuilder()}.
 * <br>
 * This class provides an entry point for the available style settings of the pinpad.
 * <br>
 */
@Deprecated
public interface SecureInputBuilder {

    /**
     * Builds the Secure Keypad UI
     *
     * @param singleRandomKeyMode  Pass true to configure a single random keypad.
     * @param splitKeypadRandomKeyMode Pass true to configure a split keypad.
     * @param isDoublePasswordEntryMode Pass false to enable single password entry mode. Pass true to enable two entries to compare.
     * @param listener the listener notified of the entered input.
     */
    @Deprecated
    DialogFragment buildPinpad(boolean singleRandomKeyMode, boolean splitKeypadRandomKeyMode, boolean isDoublePasswordEntryMode, SecurePinpadListener listener);

    /**
     * Used to set height of Keypad layout in DP.
     *
     * @param height Height of Split Keypad in DP.
     */
    @Deprecated
    void setKeypadHeight(int height);

    /**
     * Used to set width of Split Keypad Layout in DP.
     *
     * @param width Width of Split Keypad in DP.
     */
    @Deprecated
    void setKeypadWidth(int width);

    /**
     * Used to set height of screen.
     *
     * @param dialogHeightToScreenRatio ratio of height.
     */
    @Deprecated
    void setDialogHeightToScreenRatio(double dialogHeightToScreenRatio);

    /**
     * Used to set width of screen.
     *
     * @param dialogWidthToScreenRatio ratio of width.
     */
    @Deprecated
    void setDialogWidthToScreenRatio(double dialogWidthToScreenRatio);

    /**
     * Used to set desired encoding scheme.
     *
     * @param encoding Encoding scheme should be set in string.
     */
    @Deprecated
    void setEncoding(String encoding);

    /**
     * Used to set desired character array.
     *
     * @param characterArray Character array should be set in string.
     */
    @Deprecated
    void setCharacterArray(String characterArray);

    /**
     * Used to set horizontal and vertical space between buttons in numpad in DP.
     *
     * @param spacingInDp Spacing between 2 buttons in number-pad.
     */
    @Deprecated
    void setButtonSpacing(int spacingInDp);

    /**
     * Used to set the background color of dialog.
     *
     * @param screenbackgroundColor color in int.
     */
    @Deprecated
    void setScreenBackGroundColor(int screenbackgroundColor);

    /**
     * Used to set the character color of buttons in normal state.
     *
     * @param buttonCharacterColorNormal color in int.
     */
    @Deprecated
    void setButtonCharacterColorNormal(int buttonCharacterColorNormal);

    /**
     * Used to set the character color of buttons in selected state.
     *
     * @param buttonCharacterColorSelected color in int.
     */
    @Deprecated
    void setButtonCharacterColorSelected(int buttonCharacterColorSelected);

    /**
     * Used to set the character color of buttons in disabled state.
     *
     * @param buttonCharacterColorDisabled color in int.
     */
    @Deprecated
    void setButtonCharacterColorDisabled(int buttonCharacterColorDisabled);

    /**
     * Used to set the gradient of buttons' start point in normal state.
     *
     * @param buttonGradientNormalStart color in int.
     */
    @Deprecated
    void setButtonGradientNormalStart(int buttonGradientNormalStart);

    /**
     * Used to set the gradient of buttons' end point in normal state.
     *
     * @param buttonGradientNormalEnd color in int.
     */
    @Deprecated
    void setButtonGradientNormalEnd(int buttonGradientNormalEnd);

    /**
     * Used to set the gradient of buttons' start point in selected state.
     *
     * @param buttonGradientSelectedStart color in int.
     */
    @Deprecated
    void setButtonGradientSelectedStart(int buttonGradientSelectedStart);

    /**
     * Used to set the gradient of buttons' end point in selected state.
     *
     * @param buttonGradientSelectedEnd color in int.
     */
    @Deprecated
    void setButtonGradientSelectedEnd(int buttonGradientSelectedEnd);

    /**
     * Used to set the gradient of buttons' start point in disabled state.
     *
     * @param buttonGradientDisabledStart color in int.
     */
    @Deprecated
    void setButtonGradientDisabledStart(int buttonGradientDisabledStart);

    /**
     * Used to set the gradient of buttons' end point in disabled state.
     *
     * @param buttonGradientDisabledEnd color in int.
     */
    @Deprecated
    void setButtonGradientDisabledEnd(int buttonGradientDisabledEnd);

    /**
     * Used to set the color of text fields' text.
     *
     * @param labelTextColor color in int.
     */
    @Deprecated
    void setLabelTextColor(int labelTextColor);

    /**
     * Used to set the color of text fields' border when it is focused.
     *
     * @param textBorderFocusColor color in int.
     */
    @Deprecated
    void setTextBorderFocusColor(int textBorderFocusColor);

    /**
     * Used to set the color of text fields' border when it is not focused.
     *
     * @param textBorderUnfocusColor color in int.
     */
    @Deprecated
    void setTextBorderUnfocusColor(int textBorderUnfocusColor);

    /**
     * Used to set the first text label.
     *
     * @param textLabel string.
     */
    @Deprecated
    void setTextLabel(String textLabel);

    /**
     * Used to set the second text label.
     *
     * @param secondTextLabel string.
     */
    @Deprecated
    void setSecondTextLabel(String secondTextLabel);

    /**
     * Used to set number of rows in split keypad, default value = 4.
     *
     * @param noOfRows number of rows.
     */
    @Deprecated
    void setNumberOfRows(int noOfRows);

    /**
     * Used to set number of columns in split keypad, default value = 4.
     *
     * @param noOfColumns number of columns.
     */
    @Deprecated
    void setNumberOfColumns(int noOfColumns);

    /**
     * Used to set maximum length of input password.
     *
     * @param maximumInputLength maximumInputLength default value is 8.
     */
    @Deprecated
    void setMaximumInputLength(int maximumInputLength);

    /**
     * Used to set minimum length of input password.
     *
     * @param minimumInputLength minimumInputLength default value is 4.
     */
    @Deprecated
    void setMinimumInputLength(int minimumInputLength);

    /**
     * Used to set ok button behavior.
     *
     * @param isAutomaticEnabledOk Set whether if true ok button is enabled when input length is between minimum and maximum.
     */
    @Deprecated
    void setAutomaticEnabledOk(boolean isAutomaticEnabledOk);

    /**
     * Used to set automatic ok behavior.
     *
     * @param isAutomaticOk Set whether if true ok button is simulated when input length is between minimum and maximum.
     */
    @Deprecated
    void setAutomaticOk(boolean isAutomaticOk);

    /**
     * Used to set visible press button.
     *
     * @param isVisibleButtonPress is true, the button is visible when touch; false, the button changes color.
     */
    @Deprecated
    void setVisibleButtonPress(boolean isVisibleButtonPress);

    /**
     * Wipe the secure variables.
     */
    @Deprecated
    void wipe();
}
