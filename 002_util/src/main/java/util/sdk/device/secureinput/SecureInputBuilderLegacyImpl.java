/*
 * Fits the legacy SecureInputBuilder interface onto a SecureInputBuilderImpl. Each legacy setter
 * forwards to the matching current setter. The current builder takes some settings in pairs:
 * gradient start and end per state, rows and columns, maximum and minimum length. These pairs are
 * cached in fields, so a setter for one side can resend both. The constructor applies the legacy
 * defaults before any caller setting. buildPinpad wraps the legacy listener so that only the
 * finish callback reaches it, and returns the dialog fragment.
 */
package util.sdk.device.secureinput;

import android.support.v4.app.DialogFragment;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilder;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilderV2;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputConstant;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListener;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListenerV2;

import util.secureinput.SecureInputBuilderImpl;

/**
 * The legacy pinpad builder. It keeps the legacy settings and defaults
 * ({@link SecureInputConstant}) and builds the keypad with the current builder.
 */
@Deprecated
public class SecureInputBuilderLegacyImpl implements SecureInputBuilder {

    /**
     * Every setting and the pinpad itself go to this builder, and wipe is passed on to it as well.
     */
    private final SecureInputBuilderV2 builder;

    // The legacy interface sets each end of a pair on its own; the current builder takes both.
    private int gradientNormalStart = SecureInputConstant.DEFAULT_BUTTON_GRADIENT_START;
    /**
     * Field initializers run before the constructor body, so the cached defaults are set when the
     * constructor first sends the pairs.
     */
    private int gradientNormalEnd = SecureInputConstant.DEFAULT_BUTTON_GRADIENT_END;
    private int gradientSelectedStart = SecureInputConstant.DEFAULT_BUTTON_GRADIENT_SELECTED_START;
    private int gradientSelectedEnd = SecureInputConstant.DEFAULT_BUTTON_GRADIENT_SELECTED_END;
    private int gradientDisabledStart = SecureInputConstant.DEFAULT_BUTTON_GRADIENT_DISABLED_START;
    private int gradientDisabledEnd = SecureInputConstant.DEFAULT_BUTTON_GRADIENT_DISABLED_END;
    /**
     * Rows and columns are cached because setKeypadMatrix needs both, whichever one changes.
     */
    private int rows = SecureInputConstant.DEFAULT_NO_OF_ROWS;
    private int columns = SecureInputConstant.DEFAULT_NO_OF_COLUMNS;
    /**
     * The two lengths are cached because the builder takes maximum and minimum in one call.
     */
    private int maximumInputLength = SecureInputConstant.DEFAULT_MAXIMUM_INPUT_LENGTH;
    private int minimumInputLength = SecureInputConstant.DEFAULT_MINIMUM_INPUT_LENGTH;

    public SecureInputBuilderLegacyImpl() {
        // The builder must exist before the setter calls below, because each setter forwards to
        // it.
        builder = new SecureInputBuilderImpl();
        setCharacterArray(SecureInputConstant.DEFAULT_CHARACTER_ARRAY);
        setButtonSpacing(SecureInputConstant.DEFAULT_BUTTON_SPACING);
        setScreenBackGroundColor(SecureInputConstant.DEFAULT_BACKGROUND_COLOR);
        setButtonCharacterColorNormal(SecureInputConstant.DEFAULT_CHARACTER_COLOR);
        setButtonCharacterColorSelected(SecureInputConstant.DEFAULT_CHARACTER_COLOR_SELECTED);
        setButtonCharacterColorDisabled(SecureInputConstant.DEFAULT_CHARACTER_COLOR_DISABLED);
        // Each gradient pair is sent once from the cached defaults, which leaves the builder as
        // the two one-sided legacy setters would.
        builder.setButtonGradientColor(SecureInputBuilderV2.UiControlState.NORMAL, gradientNormalStart, gradientNormalEnd);
        builder.setButtonGradientColor(SecureInputBuilderV2.UiControlState.SELECTED, gradientSelectedStart, gradientSelectedEnd);
        builder.setButtonGradientColor(SecureInputBuilderV2.UiControlState.DISABLED, gradientDisabledStart, gradientDisabledEnd);
        setVisibleButtonPress(SecureInputConstant.DEFAULT_VISIBLE_BUTTON_PRESS);
        setTextLabel(SecureInputConstant.DEFAULT_TEXT_LABEL);
        setSecondTextLabel(SecureInputConstant.DEFAULT_SECOND_TEXT_LABEL);
        setLabelTextColor(SecureInputConstant.DEFAULT_TEXT_LABEL_COLOR);
        setTextBorderFocusColor(SecureInputConstant.DEFAULT_TEXT_BORDER_FOCUS_COLOR);
        setTextBorderUnfocusColor(SecureInputConstant.DEFAULT_TEXT_BORDER_UNFOCUS_COLOR);
        // The default matrix is sent once from the cached rows and columns.
        builder.setKeypadMatrix(rows, columns);
        // The maximum goes first and the minimum second, the order every later call keeps.
        builder.setMaximumAndMinimumInputLength(maximumInputLength, minimumInputLength);
        // The default is sent through the legacy setter, so it maps to an OK button behavior just
        // as a caller's setting would.
        setAutomaticEnabledOk(SecureInputConstant.DEFAULT_AUTOMATIC_ENABLED_OK);
    }

    @Override
    public DialogFragment buildPinpad(boolean singleRandomKeyMode, boolean splitKeypadRandomKeyMode,
                                      boolean isDoublePasswordEntryMode, final SecurePinpadListener listener) {
        // The current builder has no random or split key modes, so those two flags select nothing.
        return builder.buildPinpad(isDoublePasswordEntryMode, new SecurePinpadListenerV2() {
            // Key count, field selection, OK, delete and error events stop in these empty methods;
            // only onFinish reaches the legacy listener.
            @Override
            public void onKeyPressedCountChanged(int oldLength, int newLength) {
            }

            @Override
            public void onInputFieldSelected(int newlySelectedFieldIndex) {
            }

            @Override
            public void onOkButtonPressed() {
            }

            @Override
            public void onDeleteButtonPressed() {
            }

            @Override
            public void onFinish(PinAuthInput firstPin, PinAuthInput secondPin) {
                // Both PIN inputs are passed on unchanged; secondPin comes from the double entry
                // mode chosen above.
                listener.onFinish(firstPin, secondPin);
            }

            @Override
            public void onError(String errorMessage) {
            }
        }).getDialogFragment();
    }

    @Override
    public void setKeypadHeight(int height) {
        // Passed straight through, like the width below.
        builder.setKeypadHeight(height);
    }

    @Override
    public void setKeypadWidth(int width) {
        builder.setKeypadWidth(width);
    }

    @Override
    public void setDialogHeightToScreenRatio(double dialogHeightToScreenRatio) {
        // The double is narrowed to float, so 0.3333333333 becomes about 0.33333334.
        builder.setDialogHeightToScreenRatio((float) dialogHeightToScreenRatio);
    }

    @Override
    public void setDialogWidthToScreenRatio(double dialogWidthToScreenRatio) {
        builder.setDialogWidthToScreenRatio((float) dialogWidthToScreenRatio);
    }

    @Override
    public void setEncoding(String encoding) {
        // The encoding string is passed through unchanged.
        builder.setEncoding(encoding);
    }

    @Override
    public void setCharacterArray(String characterArray) {
        // The legacy character array becomes the builder's key set.
        builder.setKeys(characterArray);
    }

    @Override
    public void setButtonSpacing(int spacingInDp) {
        // The legacy button spacing is applied as the builder's button border width.
        builder.setButtonBorderWidth(spacingInDp);
    }

    @Override
    public void setScreenBackGroundColor(int screenbackgroundColor) {
        builder.setScreenBackgroundColor(screenbackgroundColor);
    }

    @Override
    public void setButtonCharacterColorNormal(int buttonCharacterColorNormal) {
        // The legacy per-state character colors map to the builder's key color for that UI state.
        builder.setKeyColor(SecureInputBuilderV2.UiControlState.NORMAL, buttonCharacterColorNormal);
    }

    @Override
    public void setButtonCharacterColorSelected(int buttonCharacterColorSelected) {
        builder.setKeyColor(SecureInputBuilderV2.UiControlState.SELECTED, buttonCharacterColorSelected);
    }

    @Override
    public void setButtonCharacterColorDisabled(int buttonCharacterColorDisabled) {
        builder.setKeyColor(SecureInputBuilderV2.UiControlState.DISABLED, buttonCharacterColorDisabled);
    }

    @Override
    public void setButtonGradientNormalStart(int buttonGradientNormalStart) {
        gradientNormalStart = buttonGradientNormalStart;
        // The cached end is resent with the new start; setting the start to a color X sends (X,
        // gradientNormalEnd).
        builder.setButtonGradientColor(SecureInputBuilderV2.UiControlState.NORMAL, gradientNormalStart, gradientNormalEnd);
    }

    @Override
    public void setButtonGradientNormalEnd(int buttonGradientNormalEnd) {
        gradientNormalEnd = buttonGradientNormalEnd;
        // The cached start is resent with the new end.
        builder.setButtonGradientColor(SecureInputBuilderV2.UiControlState.NORMAL, gradientNormalStart, gradientNormalEnd);
    }

    @Override
    public void setButtonGradientSelectedStart(int buttonGradientSelectedStart) {
        gradientSelectedStart = buttonGradientSelectedStart;
        // The selected-state pair works like the normal pair.
        builder.setButtonGradientColor(SecureInputBuilderV2.UiControlState.SELECTED, gradientSelectedStart, gradientSelectedEnd);
    }

    @Override
    public void setButtonGradientSelectedEnd(int buttonGradientSelectedEnd) {
        gradientSelectedEnd = buttonGradientSelectedEnd;
        // The cached selected start goes with the new end.
        builder.setButtonGradientColor(SecureInputBuilderV2.UiControlState.SELECTED, gradientSelectedStart, gradientSelectedEnd);
    }

    @Override
    public void setButtonGradientDisabledStart(int buttonGradientDisabledStart) {
        gradientDisabledStart = buttonGradientDisabledStart;
        // The disabled-state pair works like the normal pair.
        builder.setButtonGradientColor(SecureInputBuilderV2.UiControlState.DISABLED, gradientDisabledStart, gradientDisabledEnd);
    }

    @Override
    public void setButtonGradientDisabledEnd(int buttonGradientDisabledEnd) {
        gradientDisabledEnd = buttonGradientDisabledEnd;
        // The cached disabled start goes with the new end.
        builder.setButtonGradientColor(SecureInputBuilderV2.UiControlState.DISABLED, gradientDisabledStart, gradientDisabledEnd);
    }

    @Override
    public void setLabelTextColor(int labelTextColor) {
        // The legacy label text color is the builder's label color.
        builder.setLabelColor(labelTextColor);
    }

    @Override
    public void setTextBorderFocusColor(int textBorderFocusColor) {
        // The focused and unfocused border colors map to the builder's input field border color
        // for each focus state.
        builder.setInputFieldBorderColor(SecureInputBuilderV2.UiControlFocusState.FOCUSED, textBorderFocusColor);
    }

    @Override
    public void setTextBorderUnfocusColor(int textBorderUnfocusColor) {
        builder.setInputFieldBorderColor(SecureInputBuilderV2.UiControlFocusState.UNFOCUSED, textBorderUnfocusColor);
    }

    @Override
    public void setTextLabel(String textLabel) {
        // The first and second legacy labels map to the builder's first and second labels.
        builder.setFirstLabel(textLabel);
    }

    @Override
    public void setSecondTextLabel(String secondTextLabel) {
        builder.setSecondLabel(secondTextLabel);
    }

    @Override
    public void setNumberOfRows(int noOfRows) {
        rows = noOfRows;
        // With the default columns, setNumberOfRows(5) sends (5, columns).
        builder.setKeypadMatrix(rows, columns);
    }

    @Override
    public void setNumberOfColumns(int noOfColumns) {
        columns = noOfColumns;
        // The cached rows are resent with the new column count.
        builder.setKeypadMatrix(rows, columns);
    }

    @Override
    public void setMaximumInputLength(int maximumInputLength) {
        this.maximumInputLength = maximumInputLength;
        // The cached minimum is resent with the new maximum.
        builder.setMaximumAndMinimumInputLength(this.maximumInputLength, minimumInputLength);
    }

    @Override
    public void setMinimumInputLength(int minimumInputLength) {
        this.minimumInputLength = minimumInputLength;
        // The cached maximum is resent with the new minimum.
        builder.setMaximumAndMinimumInputLength(maximumInputLength, this.minimumInputLength);
    }

    @Override
    public void setAutomaticEnabledOk(boolean isAutomaticEnabledOk) {
        // Enabled by the input length, or else always available.
        builder.setOkButtonBehavior(isAutomaticEnabledOk
                ? SecureInputBuilderV2.OkButtonBehavior.ENABLED
                : SecureInputBuilderV2.OkButtonBehavior.ALWAYS_AVAILABLE);
    }

    @Override
    public void setAutomaticOk(boolean isAutomaticOk) {
        // The current builder has no automatic OK press, so this flag selects nothing.
    }

    @Override
    public void setVisibleButtonPress(boolean isVisibleButtonPress) {
        // Whether a press shows on the button is passed through unchanged.
        builder.setButtonPressVisibility(isVisibleButtonPress);
    }

    @Override
    public void wipe() {
        // Only the builder holds input state, so this wipe is passed on to it.
        builder.wipe();
    }
}
