/*
 * Configuration contract for the secure pinpad: a caller gets the builder, adjusts look and
 * behavior through the setters, then calls buildPinpad to get a SecureInputUi whose events go to
 * the given SecurePinpadListenerV2. The nested enums are the argument types of the per-state and
 * positional setters, so a color, gradient or opacity is set by one call per UiControlState or
 * UiControlFocusState value. Every setter returns void, so calls cannot be chained and each is its
 * own statement. The ratio setters document their accepted ranges: 0.25 to 0.5 for the keypad
 * share and 0.4 to 0.8 for the dialog size.
 */
package com.welrotec.idp.mobile.ui.secureinput;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.IdRes;

import java.util.List;

/**
 * Builder of the secure pinpad, obtained from {@link SecureInputService#getSecureInputBuilderV2()}.
 * <br>
 * The builder starts from the values of {@link SecureInputDefaultSettings}; each setter changes one
 * style setting, and {@link #buildPinpad(boolean, SecurePinpadListenerV2)} creates the keypad.
 */
public interface SecureInputBuilderV2 {

    /**
     * State of a keypad button.
     */
    enum UiControlState {
        /**
         * State key for setKeyColor, setSubscriptColor, setButtonBackgroundColor,
         * setButtonGradientColor and setButtonBackgroundImageOpacity; each state takes its own
         * call, so setting NORMAL leaves SELECTED and DISABLED as they were.
         */
        NORMAL,
        /**
         * The OK and delete button setters for text color, image opacity and gradient take these
         * same states, so a fully styled button needs one call per state for each of them.
         */
        SELECTED,
        DISABLED
    }

    /**
     * State of an input field.
     */
    enum UiControlFocusState {
        /**
         * Focus key for setInputFieldBorderColor and setInputFieldBackgroundColor; a field's
         * border and background are set once for FOCUSED and once for UNFOCUSED.
         */
        FOCUSED,
        UNFOCUSED
    }

    /**
     * Alignment of the input field labels.
     */
    enum LabelAlignment {
        /**
         * Argument of setLabelAlignment; it governs the label from setFirstLabel and the one from
         * setSecondLabel, the second field being asked for when buildPinpad gets
         * isDoubleInputField true.
         */
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Position of the logo in the logo bar.
     */
    enum LogoPosition {
        /**
         * Argument of setLogoPosition for the image from either setLogoImage overload, placed in
         * the logo bar that showTopScreen shows or hides.
         */
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * Behavior of the OK button.
     */
    enum OkButtonBehavior {
        /**
         * Argument of setOkButtonBehavior; the boolean of setIsOkButtonDisabled is a separate
         * setter taking its own value.
         */
        AUTOMATICALLY_ENABLED,
        ENABLED,
        DISABLED,
        ALWAYS_AVAILABLE,
        UNTIL_SUBMITTED,
        LOCKED_ON_MAX_ERROR
    }

    /**
     * Visual effect shown when a button is touched.
     */
    enum ButtonTouchVisual {
        /**
         * Argument of setButtonTouchVisualEffect; setButtonHighlightColorOpacity,
         * setButtonPressVisibility and setRippleEffectParameters tune touch feedback through their
         * own calls.
         */
        HIGHLIGHT,
        PRESS,
        SPLASH
    }

    /**
     * Builds the secure pinpad.
     *
     * @param isDoubleInputField pass true to ask for the input twice (first and second field).
     * @param listener the listener notified of the keypad events and of the entered input.
     * @return the keypad UI.
     */
    SecureInputUi buildPinpad(boolean isDoubleInputField, SecurePinpadListenerV2 listener);

    /**
     * Wipes the secure variables.
     */
    void wipe();

    /** Sets the encoding of the input. */
    void setEncoding(String encoding);

    /** Sets the characters shown on the keys. */
    void setKeys(String characters);

    /** Sets the subscripts shown below the keys, one per key. */
    void setSubscripts(List<String> additionalCharacters);

    /** Sets the number of rows and columns of the keypad. */
    void setKeypadMatrix(int rows, int columns);

    /** Sets the width of the keypad in DP. */
    void setKeypadWidth(float width);

    /** Sets the height of the keypad in DP. */
    void setKeypadHeight(float height);

    /** Sets the part of the dialog height taken by the keypad (0.25 to 0.5). */
    void setKeypadHeightRatio(float heightRatio);

    /** Sets the dialog width as a ratio of the screen width (0.4 to 0.8). */
    void setDialogWidthToScreenRatio(float ratio);

    /** Sets the dialog height as a ratio of the screen height (0.4 to 0.8). */
    void setDialogHeightToScreenRatio(float ratio);

    /** Sets the screen background color. */
    void setScreenBackgroundColor(int color);

    /** Sets the screen background image. */
    void setScreenBackgroundImage(Bitmap image);

    /** Shows or hides the top screen (logo bar and input fields). */
    void showTopScreen(boolean enabled);

    /** Sets the logo image. */
    void setLogoImage(Bitmap image);

    /** Sets the logo image from a resource. */
    void setLogoImage(@IdRes int imageResId);

    /** Sets the position of the logo. */
    void setLogoPosition(LogoPosition logoPosition);

    /** Sets the logo bar background color. */
    void setLogoBarBackgroundColor(int color);

    /** Sets the font size of the keys. */
    void setKeyFontSize(int size);

    /** Sets the font of the keys. */
    void setKeyFont(Typeface font);

    /** Sets the key text color for a state. */
    void setKeyColor(UiControlState state, int color);

    /** Sets the font size of the subscripts. */
    void setSubscriptFontSize(int size);

    /** Sets the subscript color for a state. */
    void setSubscriptColor(UiControlState state, int color);

    /** Sets the distance between a key and its subscript. */
    void setDistanceBetweenKeyAndSubscript(int distance);

    /** Sets the width of the button borders. */
    void setButtonBorderWidth(int buttonSpacing);

    /** Sets the button border color. */
    @Deprecated
    void setButtonBorderColor(int color);

    /** Sets the keypad frame color. */
    void setKeypadFrameColor(int color);

    /** Sets the gradient colors of the keypad grid. */
    void setKeypadGridGradientColors(int gridGradientStartColor, int gridGradientEndColor);

    /** Sets the button background color for a state. */
    void setButtonBackgroundColor(UiControlState state, int color);

    /** Sets the button gradient colors for a state. */
    void setButtonGradientColor(UiControlState state, int buttonGradientColorStart, int buttonGradientColorEnd);

    /** Sets the button background image. */
    void setButtonBackgroundImage(Bitmap image);

    /** Sets the button background image from a resource. */
    void setButtonBackgroundImage(@IdRes int imageResourceId);

    /** Sets the opacity of the button background image for a state. */
    void setButtonBackgroundImageOpacity(UiControlState state, float opacity);

    /** Sets the opacity of the button highlight color. */
    void setButtonHighlightColorOpacity(float opacity);

    /** Sets whether a button press is shown. */
    void setButtonPressVisibility(boolean visibleButtonPress);

    /** Sets the visual effect of a button touch. */
    void setButtonTouchVisualEffect(ButtonTouchVisual touchVisualEffect);

    /** Sets the color and duration of the ripple effect. */
    void setRippleEffectParameters(int color, long animationDurationMillis);

    /** Sets the label color. */
    void setLabelColor(int color);

    /** Sets the label font size. */
    void setLabelFontSize(int size);

    /** Sets the label alignment. */
    void setLabelAlignment(LabelAlignment alignment);

    /** Sets the label of the first input field. */
    void setFirstLabel(String label);

    /** Sets the label of the second input field. */
    void setSecondLabel(String label);

    /** Sets the maximum and the minimum input length. */
    void setMaximumAndMinimumInputLength(int maximumLength, int minimumLength);

    /** Sets the input field font size. */
    void setInputFieldFontSize(int size);

    /** Sets the input field border color for a focus state. */
    void setInputFieldBorderColor(UiControlFocusState state, int color);

    /** Sets the input field background color for a focus state. */
    void setInputFieldBackgroundColor(UiControlFocusState state, int color);

    /** Sets the behavior of the OK button. */
    void setOkButtonBehavior(OkButtonBehavior okButtonBehavior);

    /** Disables the OK button. */
    void setIsOkButtonDisabled(boolean isOkButtonDisabled);

    /** Sets the text of the OK button. */
    void setOkButtonText(String text);

    /** Sets the font size of the OK button. */
    void setOkButtonFontSize(int size);

    /** Sets the font of the OK button. */
    void setOkButtonFont(Typeface font);

    /** Sets the OK button text color for a state. */
    void setOkButtonTextColor(UiControlState state, int color);

    /** Sets the OK button image from a resource. */
    void setOkButtonImage(@IdRes int resourceId);

    /** Sets the opacity of the OK button image for a state. */
    void setOkButtonImageOpacity(UiControlState state, float opacity);

    /** Sets the OK button gradient colors for a state. */
    void setOkButtonGradientColor(UiControlState state, int okButtonGradientColorStart, int okButtonGradientColorEnd);

    /** Sets the text of the delete button. */
    void setDeleteButtonText(String text);

    /** Sets the font size of the delete button. */
    void setDeleteButtonFontSize(int size);

    /** Sets the font of the delete button. */
    void setDeleteButtonFont(Typeface font);

    /** Sets the delete button text color for a state. */
    void setDeleteButtonTextColor(UiControlState state, int color);

    /** Sets the delete button image from a resource. */
    void setDeleteButtonImage(@IdRes int resourceId);

    /** Sets the opacity of the delete button image for a state. */
    void setDeleteButtonImageOpacity(UiControlState state, float opacity);

    /** Sets the delete button gradient colors for a state. */
    void setDeleteButtonGradientColor(UiControlState state, int startColor, int endColor);

    /** Keeps the delete button enabled when the input is empty. */
    void setIsDeleteButtonAlwaysEnabled(boolean alwaysEnabledDelete);

    /** Shows or hides the delete button. */
    void setIsDeleteButtonVisible(boolean isDeleteButtonVisible);

    /** Swaps the places of the OK and delete buttons. */
    void swapOkAndDeleteButton();
}
