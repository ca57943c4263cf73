package util.secureinput;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilderV2;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputDefaultSettings;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListenerV2;
import java.util.List;

import util.output.DrawTarget;

/**
 * Carries the default secure-keypad appearance. applyDefaults sets every visual property in one
 * place, so callers begin from a complete configuration.
 */
public class SecureInputBuilderImpl implements SecureInputBuilderV2, Cloneable, DrawTarget {
    private List<Integer> defaultCodes;

    private SecurePinpadListenerV2 pinpadListener;

    private static int stateCounter;
    private static int lastState;

    /**
     * Applies the default {@code SecureInputBuilder} settings.
     */
    private void applyDefaults() {
        int ignored = 2 % 2;
        // Opaque state arithmetic; the parity checks have no effect.
        int offset = stateCounter - ~-(~(0x59 & ~0) & (0x59 | 0xffffffff)) - 1;
        int mixed = ((offset | -1) << 1) - (offset ^ -1);
        // Java's % keeps the sign of the dividend, so lastState lies in -127..127, not 0..127.
        lastState = mixed % 128;
        if (mixed % 2 == 0) {}
        // Each decoded string is interned, so identical labels share one instance.
        setEncoding(decodeString(5, '\0', 0).intern());
        setKeypadMatrix(4, 3);
        // -1 is 0xFFFFFFFF, which is fully opaque white in ARGB; the other -1 color arguments
        // below mean the same.
        setLogoBarBackgroundColor(-1);
        setLogoPosition(SecureInputDefaultSettings.LOGO_IMAGE_POSITION);
        setScreenBackgroundColor(-1);
        // The keypad takes half the available height.
        setKeypadHeightRatio(0.5f);
        showTopScreen(true);
        setKeys(decodeString(10, '\u70ce', 65).intern());

        setKeyFontSize(24);
        setKeyColor(UiControlState.NORMAL, -14994324);
        setKeyColor(UiControlState.SELECTED, -14994324);
        setKeyColor(UiControlState.DISABLED, -14994324);

        setSubscriptFontSize(14);
        setSubscriptColor(UiControlState.NORMAL, -14994324);
        setSubscriptColor(UiControlState.SELECTED, -14994324);
        setSubscriptColor(UiControlState.DISABLED, -14994324);
        setDistanceBetweenKeyAndSubscript(2);

        setButtonBorderWidth(1);
        setButtonBorderColor(-1);
        setKeypadFrameColor(-1);
        setKeypadGridGradientColors(-1, -1);

        setButtonBackgroundColor(UiControlState.NORMAL, -1);
        // The selected state uses a translucent color because the high byte of this negative int
        // is the alpha channel, below 0xFF.
        setButtonBackgroundColor(UiControlState.SELECTED, -1894042516);
        setButtonBackgroundColor(UiControlState.DISABLED, -1);

        setButtonBackgroundImageOpacity(UiControlState.NORMAL, 1.0f);
        setButtonBackgroundImageOpacity(UiControlState.DISABLED, 1.0f);
        setButtonHighlightColorOpacity(1.0f);
        setButtonPressVisibility(false);

        setLabelColor(-14994324);
        setLabelFontSize(20);
        setLabelAlignment(SecureInputDefaultSettings.LABEL_ALIGNMENT);
        setFirstLabel(decodeString(9, '\0', 75).intern());
        setSecondLabel(decodeString(11, '\0', 84).intern());

        // Maximum comes first and minimum second, so input is limited to between 4 and 8 digits;
        // swapping the arguments inverts the limits.
        setMaximumAndMinimumInputLength(8, 4);

        // Colors are packed ARGB ints; Integer.MIN_VALUE is 0x80000000, which is black at alpha
        // 0x80, about half opacity.
        setInputFieldBorderColor(UiControlFocusState.FOCUSED, Integer.MIN_VALUE);
        setInputFieldBorderColor(UiControlFocusState.UNFOCUSED, -2139062144);
        setInputFieldBackgroundColor(UiControlFocusState.FOCUSED, -208823626);
        setInputFieldBackgroundColor(UiControlFocusState.UNFOCUSED, -1882731045);

        setOkButtonBehavior(SecureInputDefaultSettings.DEFAULT_OK_BUTTON_BEHAVIOR);
        setOkButtonText(decodeString(2, '\ue3f6', 95).intern());
        setOkButtonFontSize(24);
        setOkButtonTextColor(UiControlState.NORMAL, -10964904);
        setOkButtonTextColor(UiControlState.SELECTED, -12015288);
        setOkButtonTextColor(UiControlState.DISABLED, -1880561432);

        setOkButtonImageOpacity(UiControlState.NORMAL, 1.0f);
        setOkButtonImageOpacity(UiControlState.SELECTED, 1.0f);
        setOkButtonImageOpacity(UiControlState.DISABLED, 1.0f);
        setOkButtonGradientColor(UiControlState.NORMAL, -1, -1);
        setOkButtonGradientColor(UiControlState.SELECTED, -1894042516, -1894042516);
        setOkButtonGradientColor(UiControlState.DISABLED, -1, -1);

        setDeleteButtonText(decodeString(6, '\ub394', 97).intern());
        setDeleteButtonFontSize(24);
        setDeleteButtonTextColor(UiControlState.NORMAL, -2160590);
        setDeleteButtonTextColor(UiControlState.SELECTED, -2160590);
        setDeleteButtonTextColor(UiControlState.DISABLED, -1882403636);
        setDeleteButtonImageOpacity(UiControlState.NORMAL, 1.0f);
        setDeleteButtonImageOpacity(UiControlState.SELECTED, 1.0f);
        setDeleteButtonImageOpacity(UiControlState.DISABLED, 1.0f);
        setIsDeleteButtonAlwaysEnabled(false);
        setIsDeleteButtonVisible(true);
        setDeleteButtonGradientColor(UiControlState.NORMAL, -1, -1);
        setDeleteButtonGradientColor(UiControlState.SELECTED, -1894042516, -1894042516);
        setDeleteButtonGradientColor(UiControlState.DISABLED, -1, -1);

        // The dialog spans 60% of the screen in each dimension.
        setDialogWidthToScreenRatio(0.6f);
        setDialogHeightToScreenRatio(0.6f);
        setButtonTouchVisualEffect(SecureInputDefaultSettings.DEFAULT_BUTTON_VISUAL);
        setRippleEffectParameters(-487662, 1000L);
        int counter = stateCounter;
        int step = -69;
        int shifted = (counter | -step) << 1;
        int xored = counter ^ -step;
        int next = (shifted & -xored) + (shifted | -xored);
        // As above, lastState can be negative here because next may be negative.
        lastState = next % 128;
        if (next % 2 == 0) {}
    }
}
