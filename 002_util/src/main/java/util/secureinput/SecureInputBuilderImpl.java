package util.secureinput;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.IdRes;
import com.welrotec.idp.mobile.core.ActivationException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilderV2;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputDefaultSettings;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputException;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputUi;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListenerV2;

import java.nio.ByteBuffer;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import util.output.DrawTarget;
import util.idp.core.SecureIdpCore;
import util.activation.code.Feature;
import util.alphabet.Category;
import util.alphabet.HighlightStyle;
import util.alphabet.StyleConfig;
import util.cipher3.ByteCodec;
import util.core.ui.api.SecureInputComponent;
import util.device.bridge.NativePinAuthInput;
import util.dialog.SizedDialogFragment;
import util.presets.Alignment;
import util.sdk.core.annotation.SensitiveData;
import util.sdk.core.keypad.KeyPressHandler;
import util.sdk.secureinput.api.PinpadEventHandler;
import util.sdk.ui.base.BuilderContract;
import util.strings.UniqueChars;

/*
 * traceCounter and traceState are integrity counters shared by the whole class.
 * Their parity picks between branches; some of those branches fault on purpose.
 */
/**
 * Carries the default secure-keypad appearance. applyDefaults sets every visual property in one
 * place, so callers begin from a complete configuration.
 * <p>
 * Builder that stores pinpad look settings in a StyleConfig; each setter checks its input, writes
 * one or two fields and then advances the shared counters.
 * <p>
 * All appearance settings are written to the shared StyleConfig, so a later call overrides an
 * earlier one for the same property.
 * <p>
 * Implements SecureInputBuilderV2 by writing appearance settings into a StyleConfig and
 * passing input events on to pinpadListener. Each event method does nothing when pinpadListener is
 * null, so events that arrive before a listener is set are dropped rather than queued.
 * <p>
 * Builder for a secure PIN keypad that forwards most settings to one StyleConfig and
 * validates numeric arguments against fixed ranges.
 */
public class SecureInputBuilderImpl implements SecureInputBuilderV2, Cloneable, DrawTarget, BuilderContract,
        KeyPressHandler, PinpadEventHandler, SecureInputComponent {

    private StyleConfig appearance;
    private SecurePinpadListenerV2 pinpadListener;
    private SizedDialogFragment controller;
    private List<Integer> digitButtons;
    private List<Integer> defaultCodes;
    private String configValue = decryptString(5, '\0', 0).intern();
    private SecureInputUi pinpadUi;

    // Encoded character table used by decryptString
    private static char[] stringData;
    private static long stringKey;
    private static int branchState;
    private static int branchIncrement;
    private static byte[] tableBytes;
    private static int staticState;

    static {
        try {
            initEncodedData();
            branchState = 0;
            branchIncrement = 1;
            stringKey = -127990488354626644L;
            char[] cs = new char[1237];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 1237);
            stringData = cs;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public SecureInputBuilderImpl() {
        if (!SecureIdpCore.getCryptoModule().matchesDevice(Feature.SECURE_INPUT)) {
            throw new ActivationException(decryptString(60, '\0', 5).intern());
        }
        if(this.appearance != null) {
            this.appearance.clear();
        }
        StyleConfig.releaseInstance();
        this.appearance = StyleConfig.getInstance();
        this.controller = SizedDialogFragment.newInstance(this);
        this.pinpadUi = new SecureInputUiImpl(controller);
        applyDefaults();
    }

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
        setEncoding(decryptString(5, '\0', 0).intern());
        setKeypadMatrix(4, 3);
        // -1 is 0xFFFFFFFF, which is fully opaque white in ARGB; the other -1 color arguments
        // below mean the same.
        setLogoBarBackgroundColor(-1);
        setLogoPosition(SecureInputDefaultSettings.LOGO_IMAGE_POSITION);
        setScreenBackgroundColor(-1);
        // The keypad takes half the available height.
        setKeypadHeightRatio(0.5f);
        showTopScreen(true);
        setKeys(decryptString(10, '\u70ce', 65).intern());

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
        setFirstLabel(decryptString(9, '\0', 75).intern());
        setSecondLabel(decryptString(11, '\0', 84).intern());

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
        setOkButtonText(decryptString(2, '\ue3f6', 95).intern());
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

        setDeleteButtonText(decryptString(6, '\ub394', 97).intern());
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
    private String label= decryptString(5,'\u0000',0).intern();
    private static int flowCounter;
    private static int flowCounterShadow;
    private static byte[] encodedBytes;

    @Override
    public void setDialogHeightToScreenRatio(float ratio) {
        requireRatioRange(ratio);
        this.appearance.setShadowRatio((double) ratio);
    }

    @Override
    public void setKeys(String characters) {
        if (characters == null) {
            throw new IllegalArgumentException(decryptString(20,'\ud58b',126).intern());
        } else if (characters.isEmpty()) {
            throw new IllegalArgumentException(decryptString(21,'\ubdbc',146).intern());
        } else if (!ByteCodec.isAlphanumeric(characters)) {
            throw new IllegalArgumentException(decryptString(53,'\ud2a4',167).intern());
        } else if (UniqueChars.allCharsUnique(characters)) {
            this.appearance.addLine(toCharacterList(characters));
        } else {
            throw new IllegalArgumentException(decryptString(48,'\u0000',220).intern());
        }
    }

    // Read-only list view over the characters of a string.
    private class ImmutableList extends AbstractList<Character> {
        private String enclosingString;

        ImmutableList(String input) {
            super();
            this.enclosingString = input;
        }

        @Override
        public Character get(int i) {
            return this.charAt(i);
        }

        public Character charAt(int i) {
            return this.enclosingString.charAt(i);
        }

        public int size() {
            return this.enclosingString.length();
        }
    }

    private List<Character> toCharacterList(String str) {
        return new ImmutableList(str);
    }

    @Override
    public void setEncoding(String encoding) {
        this.label = encoding;
    }

    @Override
    public void setButtonBorderWidth(int buttonSpacing) {
        if (buttonSpacing >= 1 && buttonSpacing <= 8) {
            this.appearance.setSpacing(buttonSpacing);
            return;
        }
        throw new IllegalArgumentException(decryptString(47,'\u0000',268).intern());
    }

    @Override
    public void setScreenBackgroundColor(int color) {
        this.appearance.setPrimaryColor(color);
    }

    @Override
    public void setKeyColor(SecureInputBuilderV2.UiControlState state, int color) {
        switch (state.ordinal() + 1) {
            case 1:
                this.appearance.setPressedColor(color);
                break;
            case 2:
                this.appearance.setHighlightTextColor(color);
                break;
            default:
                break;
        }
    }

    @Override
    public void setButtonBackgroundColor(SecureInputBuilderV2.UiControlState state, int color) {
        switch (state.ordinal() + 1) {
            case 1:
                this.appearance.setKeyColors(color, color);
                break;
            case 2:
                this.appearance.setAccentColors(color, color);
                break;
            case 3:
                this.appearance.setShadeColors(color, color);
                break;
            default:
                break;
        }
    }

    @Override
    public void setSubscripts(List<String> additionalCharacters) {
        List characters = this.appearance.getCharacters();
        if (characters != null && !characters.isEmpty()) {
            this.appearance.addLabeledLine(characters, additionalCharacters);
            return;
        }
        throw new IdpRuntimeException(decryptString(24, '\ubc75', 315).intern());
    }

    @Override
    public void setDeleteButtonFontSize(int size) {
        requirePercentage(size);
        this.appearance.setSubtitleSize(size);
    }

    @Override
    public void setDeleteButtonFont(Typeface font) {
        requireNotNull(font);
        this.appearance.setSubtitleTypeface(font);
    }

    @Override
    public void setDeleteButtonImage(@IdRes int resourceId) {
        this.appearance.setSubtitleColor(resourceId, this.appearance.getSubtitleAlpha());
    }

    // Rolling counters; the parity of each update picks which branch runs.
    private static int stateCounter;
    /**
     * Both counters are static, so calls on any instance advance the same values; the modulo keeps
     * them in 0..127.
     */
    private static int lastState;

    @Override
    public void setDeleteButtonImageOpacity(UiControlState state, float opacity) {
        int i = 2 % 2;
        stateCounter = (lastState + 45) % 128;
        // Opacity is checked before the switch, so a value outside the unit range changes nothing.
        requireUnitFraction(opacity);
        // Ordinal 0 keeps the current delete image and replaces only its opacity; 1 only advances
        // the counter; 2 sets the pressed opacity; any other ordinal writes nothing.
        switch (state.ordinal()) {
            case 0:
                appearance.setSubtitleColor(appearance.getSubtitleColor(), opacity);
                stateCounter = (lastState + 55) % 128;
                break;
            case 1:
                lastState = (stateCounter + 73) % 128;
                break;
            case 2:
                appearance.setSubtitlePressedAlpha(opacity);
                lastState = (stateCounter + 7) % 128;
                break;
            default:
                break;
        }
        stateCounter = (lastState + 85) % 128;
    }

    @Override
    public void setIsDeleteButtonAlwaysEnabled(boolean alwaysEnabledDelete) {
        int i = 2 % 2;
        int next = stateCounter + 9;
        lastState = next % 128;
        appearance.setClickable(alwaysEnabledDelete);
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        next = lastState + 37;
        stateCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void setDeleteButtonText(String text) {
        boolean withinLimit;
        int i = 2 % 2;
        // The length limit depends on the parity of lastState + 55. With lastState 0 the sum is
        // 55, which is odd, so up to 83 characters pass; with lastState 1 it is 56, so only 14
        // pass.
        int next = lastState + 55;
        stateCounter = next % 128;
        if (next % 2 != 0) {
            requireNotNull(text);
            withinLimit = text.length() <= 83;
        } else {
            requireNotNull(text);
            withinLimit = text.length() <= 14;
        }
        // The check runs before setSubtitle, so text that is too long leaves the previous subtitle
        // in place.
        if (!withinLimit) {
            throw new IllegalArgumentException(decryptString(42, '\0', 339).intern());
        }
        appearance.setSubtitle(text);
        stateCounter = (lastState + 17) % 128;
    }

    @Override
    public void setDeleteButtonTextColor(UiControlState state, int color) {
        int i = 2 % 2;
        int next = stateCounter + 57;
        lastState = next % 128;
        int ordinal = state.ordinal();
        if (next % 2 == 0) {
            int quotient = 86 / 0;
        }
        // Ordinal 0 sets the delete text color, 1 the secondary color and 2 the disabled delete
        // text color; other states are ignored.
        switch (ordinal) {
            case 0:
                appearance.setActionTextColor(color);
                stateCounter = (lastState + 23) % 128;
                break;
            case 1:
                appearance.setSecondaryColor(color);
                lastState = (stateCounter + 41) % 128;
                break;
            case 2:
                appearance.setActionDisabledTextColor(color);
                stateCounter = (lastState + 19) % 128;
                break;
            default:
                break;
        }
        lastState = (stateCounter + 125) % 128;
    }

    @Override
    public void setDistanceBetweenKeyAndSubscript(int distance) {
        int i = 2 % 2;
        int next = stateCounter + 101;
        lastState = next % 128;
        if (next % 2 == 0) {
            ((SecureInputBuilderImpl) null).superHashCode();
        }
        // Only distances 0 to 4 inclusive are stored; -1 or 5 reaches the throw below and leaves
        // the config unchanged.
        if (distance >= 0) {
            lastState = (stateCounter + 43) % 128;
            if (distance <= 4) {
                appearance.setBorderWidth(distance);
                next = lastState + 105;
                stateCounter = next % 128;
                if (next % 2 != 0) {
                    int quotient = 39 / 0;
                }
                return;
            }
        }
        throw new IllegalArgumentException(decryptString(42, '\uee12', 381).intern());
    }

    @Override
    public void setLogoImage(Bitmap image) {
        int i = 2 % 2;
        lastState = (stateCounter + 31) % 128;
        // A null bitmap is rejected before the icon is replaced.
        requireNotNull(image);
        appearance.setIcon(image);
        int next = lastState + 87;
        stateCounter = next % 128;
        if (next % 2 != 0) {
            int quotient = 97 / 0;
        }
    }

    @Override
    public void setLogoImage(@IdRes int imageResId) {
        int i = 2 % 2;
        int next = stateCounter + 7;
        lastState = next % 128;
        // The resource id is stored as the index without any check.
        appearance.setIndex(imageResId);
        if (next % 2 == 0) {
            int quotient = 74 / 0;
        }
        next = stateCounter + 19;
        lastState = next % 128;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void setInputFieldFontSize(int size) {
        int i = 2 % 2;
        stateCounter = (lastState + 71) % 128;
        requireNotNull(size);
        appearance.setInputFontSize(size);
        stateCounter = (lastState + 65) % 128;
    }

    @Override
    public void swapOkAndDeleteButton() {
        int i = 2 % 2;
        stateCounter = (lastState + 25) % 128;
        // This only ever sets the flag to true, so calling it again has no further effect.
        appearance.setOkAndDeleteSwapped(true);
        int next = lastState + 43;
        stateCounter = next % 128;
        if (next % 2 != 0) {
            int quotient = 46 / 0;
        }
    }

    @Override
    public void showTopScreen(boolean enabled) {
        int i = 2 % 2;
        int next = lastState + 117;
        stateCounter = next % 128;
        // Stores the flag as given; false hides the top screen.
        appearance.setVisible(enabled);
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    public void setButtonBackgroundImage(Bitmap image) {
        int i = 2 % 2;
        int next = lastState + 11;
        stateCounter = next % 128;
        requireNotNull(image);
        // Only the image is replaced; the current background opacity is read back and kept.
        appearance.setBackground(image, appearance.getBackgroundAlpha());
        if (next % 2 != 0) {
            int quotient = 70 / 0;
        }
    }

    @Override
    public void setButtonBackgroundImageOpacity(UiControlState state, float opacity) {
        int i = 2 % 2;
        int next = lastState + 37;
        stateCounter = next % 128;
        // Validation comes first, so a bad opacity throws before any field is touched.
        requireUnitFraction(opacity);
        int ordinal = state.ordinal();
        if (next % 2 != 0) {
            ((SecureInputBuilderImpl) null).superHashCode();
        }
        // Ordinal 0 reapplies a copy of the current background with the new opacity; 1 writes
        // nothing; 2 stores the value as the pressed opacity.
        switch (ordinal) {
            case 0:
                appearance.setBackground(appearance.copyBackground(), opacity);
                lastState = (stateCounter + 39) % 128;
                break;
            case 1:
                lastState = (stateCounter + 9) % 128;
                break;
            case 2:
                appearance.setBackgroundPressedAlpha(opacity);
                stateCounter = (lastState + 13) % 128;
                break;
            default:
                break;
        }
        stateCounter = (lastState + 79) % 128;
    }

    @Override
    public void setButtonHighlightColorOpacity(float opacity) {
        int i = 2 % 2;
        int next = lastState + 7;
        stateCounter = next % 128;
        requireUnitFraction(opacity);
        appearance.setOverlayAlpha(opacity);
        if (next % 2 != 0) {
            ((SecureInputBuilderImpl) null).superHashCode();
        }
    }

    @Override
    public void setKeypadFrameColor(int color) {
        int i = 2 % 2;
        int next = lastState + 7;
        stateCounter = next % 128;
        appearance.setFrameColor(color);
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    @Override
    @Deprecated
    public void setButtonBorderColor(int color) {
        int i = 2 % 2;
        stateCounter = (lastState + 5) % 128;
        // Writes the same frame color field as setKeypadFrameColor, so whichever of the two is
        // called last wins.
        appearance.setFrameColor(color);
        stateCounter = (lastState + 19) % 128;
    }

    private List<Integer> primaryIntegers;
    private List<Integer> secondaryIntegers;
    // State shared with other members of this class.
    private static int flowState;

    @Override
    // Sets the start and end colors of the keypad grid gradient.
    public void setKeypadGridGradientColors(int gridGradientStartColor,
                                            int gridGradientEndColor) {
        appearance.setGradientColors(gridGradientStartColor, gridGradientEndColor);
    }

    @Override
    public void setKeypadWidth(float width) {
        // Zero and negative widths are rejected; NaN passes this test because the comparison is
        // false for it.
        if (width <= 0) {
            throw new IllegalArgumentException(decryptString(28, '\0', 423).intern());
        }
        appearance.setPreferredWidth(width);
    }

    @Override
    public void setKeypadHeight(float height) {
        // Zero and negative heights are rejected; NaN passes this test because the comparison is
        // false for it.
        if (height <= 0) {
            throw new IllegalArgumentException(decryptString(29, '\0', 451).intern());
        }
        appearance.setPreferredHeight(height);
    }

    @Override
    public void setKeypadHeightRatio(float heightRatio) {
        // Only ratios from 0.25 to 0.5 inclusive pass; NaN fails both comparisons and is rejected
        // too.
        if (!(heightRatio >= 0.25f && heightRatio <=0.5f))
            throw new IllegalArgumentException(decryptString(52, '\0', 480).intern());
        // The stored ratio is the inverse of the accepted one, so it runs from 2 to 4; for example
        // 0.25 is stored as 4.0 and 0.5 as 2.0.
        appearance.setHeightRatio(1/heightRatio);
    }

    @Override
    // Sets the font size of the keys; it may not be below the configured minimum.
    public void setKeyFontSize(int size) {
        requirePercentage(size);
        // This check runs after requirePercentage, so a size must pass both that check and the
        // minimum returned by getCap(); a size equal to getCap() is accepted.
        if (size < appearance.getCap())
            throw new IllegalArgumentException(decryptString(73, '\u38fc', 532).intern());
        appearance.setTextSize(size);
    }

    @Override
    // Sets the font size of the character labels.
    public void setLabelFontSize(int size) {
        requirePercentage(size);
        appearance.setLabelFontSize(size);
    }

    @Override
    // Maps the library's label alignment to the internal alignment.
    public void setLabelAlignment(LabelAlignment alignment) {
        // A null alignment throws NullPointerException at the switch; no case falls through, so
        // each value sets exactly one alignment.
        switch (alignment) {
            case CENTER:
                appearance.setLabelAlignment(Alignment.CENTER);
                break;
            case RIGHT:
                appearance.setLabelAlignment(Alignment.RIGHT);
                break;
            case LEFT:
                appearance.setLabelAlignment(Alignment.LEFT);
                break;
        }
    }

    @Override
    public void setLogoPosition(LogoPosition logoPosition) {
        switch (logoPosition) {
            case RIGHT:
                appearance.setLogoAlignment(Alignment.RIGHT);
                break;
            case LEFT:
                appearance.setLogoAlignment(Alignment.LEFT);
                break;
            case CENTER:
                appearance.setLogoAlignment(Alignment.CENTER);
                break;
        }
    }

    @Override
    public void setLogoBarBackgroundColor(int color) {
        appearance.setTopPadding(color);
    }

    @Override
    // Maps the library's OK button behavior to the internal mode.
    public void setOkButtonBehavior(OkButtonBehavior okButtonBehavior) {
        switch (okButtonBehavior) {
            case ENABLED:
                appearance.setCategory(Category.ENABLED);
                break;
            case DISABLED:
                appearance.setCategory(Category.DISABLED);
                break;
            case ALWAYS_AVAILABLE:
                appearance.setCategory(Category.ALWAYS_AVAILABLE);
                break;
            case UNTIL_SUBMITTED:
                appearance.setCategory(Category.UNTIL_SUBMITTED);
                break;
            case LOCKED_ON_MAX_ERROR:
                appearance.setCategory(Category.LOCKED_ON_MAX_ERROR);
                break;
        }
    }

    @Override
    public void setOkButtonFontSize(int size) {
        requirePercentage(size);
        appearance.setTitleSize(size);
    }

    @Override
    public void setOkButtonFont(Typeface font) {
        // The font is checked before it is stored, so a null font never reaches the appearance.
        requireNotNull(font);
        appearance.setTypeface(font);
    }

    @Override
    public void setOkButtonImage(@IdRes int resourceId) {
        // The image is set together with the current image opacity, so that opacity stays unchanged.
        appearance.setTitleColor(resourceId, appearance.getTitleAlpha());
    }

    @Override
    // Sets the text on the OK button; at most 14 characters are allowed.
    public void setOkButtonText(String text) {
        // The null check must come before the length test, which would otherwise fail on a null
        // text.
        requireNotNull(text);
        // Length is counted in UTF-16 units, so a character outside the Basic Multilingual Plane
        // counts as two toward the limit of 14.
        if (text.length() > 14)
            throw new IllegalArgumentException(decryptString(38, '\0', 605).intern());
        appearance.setTitle(text);
    }

    private static int traceCounter;
    private static int traceState = 1;

    /**
     * Setting the visibility of button press
     *
     * @param visibleButtonPress: true/false
     */
    @Override
    public void setButtonPressVisibility(boolean visibleButtonPress) {
        int next = traceState + 1;
        traceCounter = next % 128;
        appearance.setLocked(visibleButtonPress);
        next = traceState + 113;
        traceCounter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Handling the pin pad button press
     *
     * @param keyCode   : code of the pressed key
     * @param keyPressX : 0 for the first input, any other value for the second one
     * @param keyPressY : not used
     */
    @Override
    @SensitiveData
    public void setPixel(int keyCode, int keyPressX, int keyPressY) {
        try {
            int next = traceCounter + 67;
            traceState = next % 128;
            boolean confirm = next % 2 == 0 ? keyCode == 40 : keyCode == -10;
            if (confirm) {
                next = traceState + 33;
                traceCounter = next % 128;
                NativePinAuthInput firstInput = createPinAuthInput(ByteCodec.toByteArray(digitButtons));
                Exception failure = null;
                try {
                    if (appearance.isCentered()) {
                        next = traceState + 123;
                        traceCounter = next % 128;
                        NativePinAuthInput secondInput = createPinAuthInput(ByteCodec.toByteArray(defaultCodes));
                        wipe();
                        pinpadListener.onFinish(firstInput, secondInput);
                        next = traceState + 73;
                        traceCounter = next % 128;
                    } else {
                        wipe();
                        pinpadListener.onFinish(firstInput, null);
                        next = traceState + 89;
                        traceCounter = next % 128;
                    }
                } catch (Exception e) {
                    failure = e;
                }
                if (failure != null) {
                    wipe();
                    Throwable cause;
                    try {
                        byte first = (byte) 0;
                        byte second = (byte) (first + 1);
                        cause = (Throwable) Exception.class.getMethod(decodeEncodedString(first, second, (byte) (second - 1)), null).invoke(failure, null);
                    } catch (Throwable reflectionError) {
                        Throwable inner = reflectionError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw reflectionError;
                    }
                    String detail;
                    try {
                        byte first = (byte) 1;
                        byte second = (byte) (first - 1);
                        detail = (String) Exception.class.getMethod(decodeEncodedString(first, second, (byte) second), null).invoke(failure, null);
                    } catch (Throwable reflectionError) {
                        Throwable inner = reflectionError.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw reflectionError;
                    }
                    throw new SecureInputException(cause, detail);
                }
                next = traceCounter + 39;
                traceState = next % 128;
                next = traceState + 23;
                traceCounter = next % 128;
            } else if (keyCode == -20) {
                // Removes the last entered key
                next = traceState + 15;
                traceCounter = next % 128;
                if (next % 2 != 0) {
                    int length = ((Object[]) null).length;
                }
                if (keyPressX != 0) {
                    if (defaultCodes.size() > 0) {
                        next = traceCounter + 33;
                        traceState = next % 128;
                        defaultCodes.remove(defaultCodes.size() - 1);
                        next = traceCounter + 5;
                        traceState = next % 128;
                    }
                } else {
                    next = traceState + 37;
                    traceCounter = next % 128;
                    if (digitButtons.size() > 0) {
                        next = traceState + 75;
                        traceCounter = next % 128;
                        digitButtons.remove(digitButtons.size() - 1);
                        next = traceState + 5;
                        traceCounter = next % 128;
                    }
                }
            } else if (keyPressX == 0) {
                next = traceCounter + 43;
                traceState = next % 128;
                digitButtons.add(keyCode);
                if (next % 2 == 0) {
                    ((SecureInputBuilderImpl) null).superHashCode();
                }
            } else {
                defaultCodes.add(keyCode);
                next = traceCounter + 5;
                traceState = next % 128;
            }
            next = traceState + 39;
            traceCounter = next % 128;
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @SensitiveData
    private NativePinAuthInput createPinAuthInput(byte[] pin) {
        int next = traceCounter + 37;
        traceState = next % 128;
        List characters = appearance.getCharacters();
        short[] codes = new short[characters.size()];
        if (next % 2 == 0) {
            ((SecureInputBuilderImpl) null).superHashCode();
        }
        if (pin == null) {
            throw new SecureInputException(decryptString(11, '\uaa5c', 889).intern());
        }
        if (characters.size() <= 0) {
            throw new SecureInputException(decryptString(33, '\u0000', 900).intern());
        }
        next = traceState + 73;
        traceCounter = next % 128;
        int index = 0;
        while (index < characters.size()) {
            next = traceCounter + 87;
            traceState = next % 128;
            codes[index] = (short) ((Character) characters.get(index)).charValue();
            if (next % 2 == 0) {
                index += 68;
            } else {
                index++;
            }
        }
        if (pin.length >= appearance.minLength()) {
            next = traceState + 5;
            traceCounter = next % 128;
            boolean withinMax;
            if (next % 2 != 0) {
                int length = pin.length;
                int max = appearance.outline();
                int fault = 27 / 0;
                withinMax = length <= max;
            } else {
                withinMax = pin.length <= appearance.outline();
            }
            if (withinMax) {
                NativePinAuthInput pinAuthInput = new NativePinAuthInput(pin, codes);
                next = traceState + 75;
                traceCounter = next % 128;
                next = traceCounter + 73;
                traceState = next % 128;
                if (next % 2 == 0) {
                    ((SecureInputBuilderImpl) null).superHashCode();
                }
                return pinAuthInput;
            }
        }
        throw new SecureInputException(decryptString(19, '\u7c9c', 933).intern());
    }

    /**
     * Clears and releases both collected inputs
     */
    @Override
    public void wipe() {
        int next = traceCounter + 71;
        traceState = next % 128;
        if (digitButtons != null) {
            next = traceCounter + 41;
            traceState = next % 128;
            if (!digitButtons.isEmpty()) {
                next = traceState + 99;
                traceCounter = next % 128;
                digitButtons.clear();
                digitButtons = null;
                if (next % 2 != 0) {
                    ((SecureInputBuilderImpl) null).superHashCode();
                }
                next = traceState + 123;
                traceCounter = next % 128;
            }
        }
        if (defaultCodes != null) {
            next = traceCounter + 91;
            traceState = next % 128;
            if (!defaultCodes.isEmpty()) {
                next = traceCounter + 101;
                traceState = next % 128;
                defaultCodes.clear();
                defaultCodes = null;
                next = traceCounter + 81;
                traceState = next % 128;
            }
        }
        next = traceState + 77;
        traceCounter = next % 128;
    }

    /**
     * Setting font size of the secondary label
     *
     * @param size: font size
     */
    @Override
    public void setSubscriptFontSize(int size) {
        int next = traceState + 83;
        traceCounter = next % 128;
        requirePercentage(size);
        int limit = appearance.getMaxTextSize();
        if (next % 2 != 0) {
            ((SecureInputBuilderImpl) null).superHashCode();
        }
        if (size > limit) {
            throw new IdpRuntimeException(decryptString(70, '\u0000', 952).intern());
        }
        appearance.setMinTextSize(size);
        next = traceState + 47;
        traceCounter = next % 128;
    }

    // Counters driven by the obfuscated control flow; their parity selects the branches.

    @Override
    public void setSubscriptColor(UiControlState state, int color) {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = (i1 & ~91 | 0x5b & ~i1) + ((i1 & 0x5b) << 1);
        stateCounter = i2 % 128;
        if (i2 % 2 != 0) {
        }
        // Only NORMAL and DISABLED change the appearance here. Any other state is ignored
        // without error, so the colour for that state keeps whatever value it already had.
        switch (state) {
            case NORMAL: {
                // The NORMAL subscript colour is stored as the shadow colour, and the
                // DISABLED colour as the secondary shadow. Swapping the two setters changes which
                // state uses which shadow.
                this.appearance.setShadowColor(color);
                int i3 = stateCounter;
                int i4 = -33;
                int i5 = -i4;
                int i6 = i3 ^ ~i5;
                int i7 = (i3 ^ -i4) + ((i3 & i5) << 1);
                lastState = i7 % 128;
                if (i7 % 2 == 0) {
                }
                int i8 = 2 % 2;
                break;
            }
            case DISABLED: {
                this.appearance.setSecondaryShadow(color);
                int i3 = stateCounter;
                int i4 = -107;
                int i5 = -i4;
                int i6 = -i4;
                int i7 = i3 ^ ~i6;
                int i8 = (i3 & ~i5 | i5 & ~i3) - ~((i3 & i6) << 1) - 1;
                lastState = i8 % 128;
                if (i8 % 2 == 0) {
                }
                int i9 = 2 % 2;
                break;
            }
            default:
                break;
        }
        int i3 = stateCounter;
        int i4 = -41;
        int i5 = i3 ^ -i4;
        int i6 = -((i3 & -i4) << 1);
        int i7 = ((i5 | -i6) << 1) - (i5 ^ -i6);
        lastState = i7 % 128;
        switch (i7 % 2 == 0 ? 0 : 1) {
            case 0:
                try {
                    int i8 = 33 / 0;
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
            default:
                return;
        }
    }

    @Override
    public void setScreenBackgroundImage(Bitmap image) {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = i1 ^ ~125;
        int i3 = (i1 & 0x7d) - ~(i1 ^ 0x7d | i1 & 0x7d) - 1;
        stateCounter = i3 % 128;
        if (i3 % 2 != 0) {
        }
        // The image is checked by requireNotNull before it is stored, so a null image never
        // becomes the secondary icon.
        requireNotNull(image);
        this.appearance.setSecondaryIcon(image);
        int i4 = lastState;
        int i5 = (i4 ^ 0x15 | i4 & 0x15) << 1;
        int i6 = i4 & ~21 | 0x15 & ~i4;
        int i7 = ((i5 | -i6) << 1) - (i5 ^ -i6);
        stateCounter = i7 % 128;
        switch (i7 % 2 != 0 ? 0 : 1) {
            case 0:
                try {
                    ((SecureInputBuilderImpl) null).superHashCode();
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
            default:
                return;
        }
    }

    @Override
    public void setKeyFont(Typeface font) {
        int i = 2 % 2;
        int i1 = lastState - ~97;
        int i2 = (i1 & -1) + (i1 | -1);
        stateCounter = i2 % 128;
        // Both branches check the font and apply it to the key typeface in the same way, so
        // the counter's parity does not change which font is stored.
        switch (i2 % 2 != 0 ? 52 : 78) {
            case 78:
                requireNotNull(font);
                this.appearance.setTitleTypeface(font);
                break;
            default:
                requireNotNull(font);
                this.appearance.setTitleTypeface(font);
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e1) {
                    throw e1;
                }
        }
    }

    @Override
    public void writeText(String text) {
        int i = 2 % 2;
        int i1 = stateCounter;
        int i2 = ((i1 ^ 0x15 | i1 & 0x15) << 1) - (~(i1 & 0x15) & (i1 | 0x15));
        lastState = i2 % 128;
        // Leaving this labelled block skips all forwarding, including the text check below,
        // whenever pinpadListener is null.
        l1: {
            switch (i2 % 2 == 0 ? 0 : 1) {
                case 0: {
                    SecurePinpadListenerV2 listener = this.pinpadListener;
                    int i3;
                    try {
                        int i4 = 60 / 0;
                        i3 = listener != null ? 64 : 79;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                    switch (i3) {
                        case 64:
                            break;
                        default:
                            break l1;
                    }
                    break;
                }
                default:
                    switch (this.pinpadListener != null ? 0 : 9) {
                        case 0:
                            break;
                        default:
                            break l1;
                    }
                    break;
            }
            // A null text is never forwarded, so the listener only receives non-null strings
            // through onError.
            switch (text != null ? 1 : 0) {
                case 1: {
                    int i3 = lastState;
                    int i4 = -59;
                    int i5 = ((i3 | -i4) << 1) - (i3 ^ -i4);
                    stateCounter = i5 % 128;
                    switch (i5 % 2 != 0 ? 30 : 19) {
                        case 30:
                            // Text written to the builder reaches the listener as an onError call.
                            // Changing this call changes what the listener sees for every
                            // writeText.
                            this.pinpadListener.onError(text);
                            try {
                                int i6 = 48 / 0;
                                break;
                            } catch (Throwable e1) {
                                throw e1;
                            }
                        default:
                            this.pinpadListener.onError(text);
                            break;
                    }
                    int i6 = stateCounter;
                    int i7 = i6 & ~53 | 0x35 & ~i6;
                    int i8 = (i6 & 0x35) << 1;
                    int i9 = (i7 & i8) + (i7 | i8);
                    lastState = i9 % 128;
                    switch (i9 % 2 == 0 ? 1 : 0) {
                        case 0: {
                            int i10 = 2 % 2;
                            break;
                        }
                        default: {
                            int i10 = 5 >>> 4;
                            break;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        int i3 = lastState;
        int i4 = i3 ^ ~107;
        int i5 = i3 & 0x6b;
        int i6 = i3 ^ 0x6b | i3 & 0x6b;
        int i7 = ((i5 | i6) << 1) - (i5 ^ i6);
        stateCounter = i7 % 128;
        switch (i7 % 2 != 0 ? 0 : 1) {
            case 1:
                return;
            default:
                try {
                    ((SecureInputBuilderImpl) null).superHashCode();
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
        }
    }

    @Override
    public void flush() {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = i1 ^ ~91;
        int i3 = i1 & 0x5b;
        int i4 = -(i1 ^ 0x5b | i1 & 0x5b);
        int i5 = (i3 & -i4) + (i3 | -i4);
        stateCounter = i5 % 128;
        if (i5 % 2 != 0) {
        }
        // flush is reported to the listener as an OK button press, and only when a listener is
        // set. Calling flush with no listener has no effect.
        switch (this.pinpadListener != null ? 0 : 1) {
            case 0: {
                int i6 = stateCounter;
                int i7 = -(-41);
                int i8 = i6 - ~-(i7 & ~-1 | ~0 & ~i7) - 1 - 1;
                lastState = i8 % 128;
                switch (i8 % 2 == 0 ? 1 : 0) {
                    case 1:
                        this.pinpadListener.onOkButtonPressed();
                        try {
                            int i9 = 43 / 0;
                            break;
                        } catch (Throwable e1) {
                            throw e1;
                        }
                    default:
                        this.pinpadListener.onOkButtonPressed();
                        break;
                }
                int i9 = 2 % 2;
                break;
            }
            default:
                break;
        }
        int i6 = lastState;
        int i7 = -113;
        int i8 = -i7;
        int i9 = i6 ^ ~i8;
        int i10 = i6 & i8;
        int i11 = -i7;
        int i12 = i6 ^ i11 | i6 & i11;
        int i13 = (i10 ^ i12) + ((i10 & i12) << 1);
        stateCounter = i13 % 128;
        switch (i13 % 2 != 0 ? 76 : 44) {
            case 44:
                return;
            default:
                try {
                    int i14 = 38 / 0;
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
        }
    }

    @Override
    public void clear() {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = ((i1 ^ 0x49 | i1 & 0x49) << 1) - (~(i1 & 0x49) & (i1 | 0x49));
        stateCounter = i2 % 128;
        // Leaving the labelled block skips the delete notification when pinpadListener is null.
        l1: {
            switch (i2 % 2 != 0 ? 0 : 1) {
                case 0: {
                    SecurePinpadListenerV2 listener = this.pinpadListener;
                    int i3;
                    try {
                        int length = ((Object[]) null).length;
                        i3 = listener != null ? 0 : 1;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                    switch (i3) {
                        case 0:
                            break;
                        default:
                            break l1;
                    }
                    break;
                }
                default:
                    switch (this.pinpadListener != null ? 0 : 1) {
                        case 0:
                            break;
                        default:
                            break l1;
                    }
                    break;
            }
            // clear is reported as a single delete button press. It does not reset any stored
            // appearance.
            this.pinpadListener.onDeleteButtonPressed();
            int i3 = stateCounter;
            int i4 = i3 & 0x11;
            int i5 = -(i3 | 0x11);
            int i6 = (i4 & -i5) + (i4 | -i5);
            lastState = i6 % 128;
            if (i6 % 2 == 0) {
            }
            int i7 = 2 % 2;
        }
        int i3 = stateCounter;
        int i4 = i3 ^ ~47;
        int i5 = i3 & 0x2f;
        int i6 = -(i3 ^ 0x2f | i3 & 0x2f);
        int i7 = ((i5 | -i6) << 1) - (i5 ^ -i6);
        lastState = i7 % 128;
        switch (i7 % 2 == 0 ? 85 : 58) {
            case 85:
                try {
                    int i8 = 58 / 0;
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
            default:
                return;
        }
    }

    @Override
    public void moveTo(int x, int y) {
        int i2 = 2 % 2;
        int i3 = stateCounter;
        int i4 = -33;
        int i5 = -i4;
        int i6 = -i4;
        int i7 = ((i3 ^ i5 | i3 & i5) << 1) - ~-(i3 & ~i6 | i6 & ~i3) - 1;
        lastState = i7 % 128;
        // Leaving this labelled block skips forwarding when pinpadListener is null, so the
        // coordinates are then discarded.
        l1: {
            switch (i7 % 2 == 0 ? 25 : 78) {
                case 25: {
                    SecurePinpadListenerV2 listener = this.pinpadListener;
                    int i8;
                    try {
                        ((SecureInputBuilderImpl) null).superHashCode();
                        i8 = listener != null ? 18 : 34;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                    switch (i8) {
                        case 18:
                            break;
                        default:
                            break l1;
                    }
                    break;
                }
                default:
                    switch (this.pinpadListener != null ? 1 : 0) {
                        case 1:
                            break;
                        default:
                            break l1;
                    }
                    break;
            }
            int i8 = stateCounter;
            int i9 = i8 & 0x37;
            int i10 = i8 ^ 0x37 | i8 & 0x37;
            int i11 = (i9 ^ i10) + ((i9 & i10) << 1);
            lastState = i11 % 128;
            switch (i11 % 2 == 0 ? 0 : 1) {
                case 0:
                    // x and y are passed unchanged, in that order, as the two arguments of
                    // onKeyPressedCountChanged. Neither value is range-checked here.
                    this.pinpadListener.onKeyPressedCountChanged(x, y);
                    try {
                        ((SecureInputBuilderImpl) null).superHashCode();
                        break;
                    } catch (Throwable e1) {
                        throw e1;
                    }
                default:
                    this.pinpadListener.onKeyPressedCountChanged(x, y);
                    break;
            }
            int i12 = stateCounter;
            int i13 = -25;
            int i14 = (i12 | -i13) << 1;
            int i15 = -i13;
            int i16 = -(~(i12 & i15) & (i12 | i15));
            int i17 = ((i14 | i16) << 1) - (i14 ^ i16);
            lastState = i17 % 128;
            switch (i17 % 2 == 0 ? 0 : 1) {
                case 1: {
                    int i18 = 2 % 2;
                    break;
                }
                default: {
                    int i18 = 2 % 4;
                    break;
                }
            }
        }
        int i8 = stateCounter;
        int i9 = -67;
        int i10 = (i8 ^ -i9) + ((i8 & -i9) << 1);
        lastState = i10 % 128;
        if (i10 % 2 == 0) {
        }
    }

    @Override
    public void setPenWidth(int i) {
        int i1 = 2 % 2;
        int i2 = lastState;
        int i3 = -27;
        int i4 = (i2 ^ -i3) + ((i2 & -i3) << 1);
        stateCounter = i4 % 128;
        if (i4 % 2 != 0) {
        }
        // The pen width is forwarded as the argument to onInputFieldSelected, and only when a
        // listener is set. No range check is applied, so zero or negative widths pass through as
        // they are.
        switch (pinpadListener != null ? 5 : 66) {
            case 5: {
                int i5 = stateCounter;
                int i6 = -(~(5 & ~0) & (5 | 0xffffffff));
                int i7 = (i5 ^ i6) + ((i5 & i6) << 1);
                int i8 = -1;
                int i9 = ((i7 | i8) << 1) - (i7 ^ i8);
                lastState = i9 % 128;
                switch (i9 % 2 == 0 ? 74 : 69) {
                    case 74:
                        pinpadListener.onInputFieldSelected(i);
                        try {
                            int i10 = 44 / 0;
                            break;
                        } catch (Throwable e1) {
                            throw e1;
                        }
                    default:
                        pinpadListener.onInputFieldSelected(i);
                        break;
                }
                int i10 = 2 % 2;
                break;
            }
            default:
                break;
        }
        int i5 = stateCounter;
        int i6 = ~-(-61);
        int i7 = (i5 ^ -i6) + ((i5 & -i6) << 1);
        int i8 = -1;
        int i9 = ((i7 | i8) << 1) - (i7 ^ i8);
        lastState = i9 % 128;
        if (i9 % 2 == 0) {
        }
    }

    @Override
    public void setButtonGradientColor(SecureInputBuilderV2.UiControlState state, int buttonGradientColorStart, int buttonGradientColorEnd) {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = -109;
        int i3 = -i2;
        int i4 = i1 ^ ~i3;
        int i5 = -i2;
        int i6 = (i1 & i3) - ~-(-(i1 ^ i5 | i1 & i5)) - 1;
        stateCounter = i6 % 128;
        if (i6 % 2 != 0) {
        }
        // The gradient for each state goes to its own colour pair: NORMAL to the key colours,
        // DISABLED to the shade colours, and SELECTED to the accent colours.
        // Any other state is ignored.
        switch (state) {
            case NORMAL: {
                // The start and end colours are passed in that order. Swapping them reverses the
                // gradient.
                this.appearance.setKeyColors(buttonGradientColorStart, buttonGradientColorEnd);
                int i7 = stateCounter;
                int i8 = -27;
                int i9 = -i8;
                int i10 = -i8;
                int i11 = i7 ^ ~i10;
                int i12 = (i7 & ~i9 | i9 & ~i7) - ~((i7 & i10) << 1) - 1;
                lastState = i12 % 128;
                if (i12 % 2 == 0) {
                }
                int i13 = 2 % 2;
                break;
            }
            case DISABLED: {
                this.appearance.setShadeColors(buttonGradientColorStart, buttonGradientColorEnd);
                int i7 = lastState;
                int i8 = -35;
                int i9 = (i7 & -i8) + (i7 | -i8);
                stateCounter = i9 % 128;
                if (i9 % 2 != 0) {
                }
                int i10 = 2 % 2;
                break;
            }
            case SELECTED: {
                this.appearance.setAccentColors(buttonGradientColorStart, buttonGradientColorEnd);
                int i7 = stateCounter;
                int i8 = -21;
                int i9 = ((i7 | -i8) << 1) - (i7 ^ -i8);
                lastState = i9 % 128;
                switch (i9 % 2 == 0 ? 0 : 1) {
                    case 1: {
                        int i10 = 2 % 2;
                        break;
                    }
                    default: {
                        int i10 = 5 >> 3;
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }
        int i7 = lastState;
        int i8 = i7 ^ ~93;
        int i9 = (i7 ^ 0x5d) - ~((i7 & 0x5d) << 1) - 1;
        stateCounter = i9 % 128;
        switch (i9 % 2 != 0 ? 1 : 0) {
            case 0:
                return;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable e1) {
                    throw e1;
                }
        }
    }

    @Override
    public void setOkButtonGradientColor(SecureInputBuilderV2.UiControlState state, int okButtonGradientColorStart, int okButtonGradientColorEnd) {
        int i = 2 % 2;
        int i1 = lastState;
        int i2 = 0x3d & ~-1 | ~0 & ~61;
        int i3 = ((i1 | -i2) << 1) - (i1 ^ -i2);
        int i4 = (i3 & -1) + (i3 | -1);
        stateCounter = i4 % 128;
        // Each nested label is the exit for one state. SELECTED falls through to the accent
        // colours, DISABLED leaves l3 to reach the shade colours, and NORMAL leaves l2 to reach
        // the key colours of the OK button. Any other
        // state leaves l1 and sets nothing. Reordering these blocks changes which setter each
        // state reaches.
        l1: {
            l2: {
                l3: {
                    switch (i4 % 2 != 0 ? 1 : 0) {
                        case 0:
                            switch (state) {
                                case NORMAL:
                                    break l2;
                                case DISABLED:
                                    break l3;
                                case SELECTED:
                                    break;
                                default:
                                    break l1;
                            }
                            break;
                        default:
                            try {
                                int length = ((Object[]) null).length;
                                switch (state) {
                                    case NORMAL:
                                        break l2;
                                    case DISABLED:
                                        break l3;
                                    case SELECTED:
                                        break;
                                    default:
                                        break l1;
                                }
                                break;
                            } catch (Throwable e1) {
                                throw e1;
                            }
                    }
                    // For SELECTED, the two gradient colours are stored as the accent colours,
                    // start and end.
                    this.appearance.setFunctionAccentColors(okButtonGradientColorStart, okButtonGradientColorEnd);
                    int i5 = stateCounter;
                    int i6 = -11;
                    int i7 = -i6;
                    int i8 = i5 ^ ~i7;
                    int i9 = -i6;
                    int i10 = (i5 & i7) - ~-(-(i5 ^ i9 | i5 & i9)) - 1;
                    lastState = i10 % 128;
                    if (i10 % 2 == 0) {
                    }
                    int i11 = 2 % 2;
                    break l1;
                }
                // For DISABLED, the two gradient colours are stored as the shade colours in start,
                // end order.
                this.appearance.setFunctionShadeColors(okButtonGradientColorStart, okButtonGradientColorEnd);
                int i5 = lastState;
                int i6 = -109;
                int i7 = -i6;
                int i8 = i5 ^ ~i7;
                int i9 = i5 & i7;
                int i10 = -i6;
                int i11 = i5 ^ i10 | i5 & i10;
                int i12 = ((i9 | i11) << 1) - (i9 ^ i11);
                stateCounter = i12 % 128;
                if (i12 % 2 != 0) {
                }
                int i13 = 2 % 2;
                break l1;
            }
            // For NORMAL, the two gradient colours are stored as the key colours in start,
            // end order.
            this.appearance.setFunctionKeyColors(okButtonGradientColorStart, okButtonGradientColorEnd);
            int i5 = stateCounter;
            int i6 = -9;
            int i7 = -i6;
            int i8 = i5 ^ ~i7;
            int i9 = -i6;
            int i10 = (i5 & i7) - ~(i5 ^ i9 | i5 & i9) - 1;
            lastState = i10 % 128;
            if (i10 % 2 == 0) {
            }
            int i11 = 2 % 2;
        }
        int i5 = stateCounter;
        int i6 = -27;
        int i7 = -i6;
        int i8 = i5 & ~i7 | i7 & ~i5;
        int i9 = (i5 & -i6) << 1;
        int i10 = (i8 ^ i9) + ((i8 & i9) << 1);
        lastState = i10 % 128;
        if (i10 % 2 == 0) {
        }
    }

    private List<Integer> primaryIds;
    private List<Integer> secondaryIds;

    private void requireNotNull(Object arg) {
        if (arg == null) {
            throw new IllegalArgumentException(decryptString(25, '\ue542', 1022).intern());
        }
    }

    /**
     * Accepts 1 to 100 inclusive, so a fraction such as 0.5 is rejected here; callers pass
     * percentages, not unit fractions.
     */
    private void requirePercentage(float fraction) {
        // The negated form also rejects NaN, since every comparison with NaN is false.
        if (!(fraction >= 1.0f && fraction <= 100.0f)) {
            throw new IllegalArgumentException(decryptString(58, '\000', 1107).intern());
        }
    }

    /**
     * Accepts 0.4 to 0.8 inclusive; for example 0.4 passes and 0.39 throws.
     */
    private void requireRatioRange(float fraction) {
        if (!(fraction >= 0.4f && fraction <= 0.8f)) {
            throw new IllegalArgumentException(decryptString(72, '\ue297', 1165).intern());
        }
    }

    /**
     * Accepts 0 to 1 inclusive, both ends allowed; NaN throws as in the other range checks.
     */
    private void requireUnitFraction(float fraction) {
        if (!(fraction >= 0.0f && fraction <= 1.0f)) {
            throw new IllegalArgumentException(decryptString(60, '\000', 1047).intern());
        }
    }

    @Override
    public void setIsOkButtonDisabled(boolean isOkButtonDisabled) {
        this.appearance.setOkButtonDisabled(isOkButtonDisabled);
    }

    @Override
    public void setIsDeleteButtonVisible(boolean isDeleteButtonVisible) {
        this.appearance.setDeleteButtonVisible(isDeleteButtonVisible);
    }

    @Override
    public void setButtonTouchVisualEffect(ButtonTouchVisual touchVisualEffect) {
        // Only PRESS and SPLASH change the effect; any other constant leaves the current effect
        // untouched. A null argument throws NullPointerException when switching.
        switch(touchVisualEffect)
        {
            case PRESS:
                this.appearance.setHighlightStyle(HighlightStyle.PRESS);
                break;
            case SPLASH:
                this.appearance.setHighlightStyle(HighlightStyle.SPLASH);
                break;
            default:
                break;
        }
    }

    @Override
    public void setButtonBackgroundImage(@IdRes int imageResourceId) {
        // Keeps the existing background setting so only the image changes.
        this.appearance.setBackgroundColor(imageResourceId, this.appearance.getBackgroundAlpha());
    }

    @Override
    public void setRippleEffectParameters(int color, long animationDurationMillis) {
        this.appearance.setHighlight(color, animationDurationMillis);
    }

    @Override
    public void setDeleteButtonGradientColor(UiControlState control, int startColor, int endColor) {
        // A state other than the three listed is ignored without error; null throws
        // NullPointerException.
        switch(control)
        {
            case SELECTED:
                this.appearance.setActionAccentColors(startColor, endColor);
                break;
            case NORMAL:
                this.appearance.setActionKeyColors(startColor, endColor);
                break;
            case DISABLED:
                this.appearance.setActionShadeColors(startColor, endColor);
                break;
        }
    }

    @Override
    public void validateKeypadConfiguration() {
        // Checks the accumulated appearance as a whole, so call it after all setters.
        this.appearance.validate();
    }

    // Decodes an obfuscated string from the character table
    private static String decryptString(int length, char decryptionKey, int startingOffset) {
        char[] resultBuffer = new char[length];
        int index = 0;
        while (index < length) {
            // Each char is XORed with its position times stringKey and with the per-call key, so
            // the same table slot decodes differently per index.
            resultBuffer[index] = (char) (int) (stringData[startingOffset + index] ^ index * stringKey ^ decryptionKey);
            index++;
        }
        return new String(resultBuffer);
    }

    // Decodes an obfuscated string from the byte table
    private static String decodeEncodedString(short offset, short length, short seed) {
        int index = -1;
        int tableIndex = 13 - 9 * offset;
        int value = 103 - 4 * seed;
        int last = 10 - 2 * length;
        byte[] ciphertext = byteTable;
        byte[] resultBytes = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean shouldProcess;
        if (ciphertext == null) {
            previous = last;
            delta = tableIndex;
            shouldProcess = false;
        } else {
            shouldProcess = true;
        }
        while (true) {
            if (shouldProcess) {
                index++;
                resultBytes[index] = (byte) value;
                if (index == last) {
                    return new String(resultBytes, 0);
                }
                previous = value;
                delta = ciphertext[tableIndex];
                shouldProcess = false;
                continue;
            }
            value = previous + -delta - 9;
            tableIndex++;
            shouldProcess = true;
        }
    }

    private static byte[] byteTable;
    private static int counter;

    private static void initEncodedData() {
        byteTable = new byte[]{30, -126, -66, 83, -7, -24, 30, -33, -23, -9, 9, -15, -7, -7, -24, 40, -39, -29, -7, 5};
        counter = 192;
    }

    /**
     * Throws any Throwable, checked or not, without declaring it; the return type only lets
     * callers write "throw rethrow(e)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    @Override
    public SecureInputUi buildPinpad(boolean isDoubleInputField, SecurePinpadListenerV2 listener) {
        // The second input field is shown, and asked for, only in double entry mode.
        this.appearance.setCentered(isDoubleInputField);
        validateKeypadConfiguration();
        this.pinpadListener = listener;
        // Each keypad collects its input afresh; wipe drops the lists once the input is handed on.
        this.digitButtons = new ArrayList<>();
        this.defaultCodes = new ArrayList<>();
        return this.pinpadUi;
    }

    @Override
    public void setDialogWidthToScreenRatio(float ratio) {
        requireRatioRange(ratio);
        this.appearance.setAlphaRatio((double) ratio);
    }

    @Override
    public void setKeypadMatrix(int rows, int columns) {
        this.appearance.setRows(rows);
        this.appearance.setColumns(columns);
    }

    @Override
    public void setLabelColor(int color) {
        this.appearance.setCaptionColor(color);
    }

    @Override
    public void setFirstLabel(String label) {
        this.appearance.setLabel(label);
    }

    @Override
    public void setSecondLabel(String label) {
        this.appearance.setCaption(label);
    }

    @Override
    public void setMaximumAndMinimumInputLength(int maximumLength, int minimumLength) {
        this.appearance.setInputLength(maximumLength, minimumLength);
    }

    @Override
    public void setInputFieldBorderColor(UiControlFocusState state, int color) {
        switch (state) {
            case FOCUSED:
                this.appearance.setIndicatorColor(color);
                break;
            case UNFOCUSED:
                this.appearance.setTintColor(color);
                break;
        }
    }

    @Override
    public void setInputFieldBackgroundColor(UiControlFocusState state, int color) {
        switch (state) {
            case FOCUSED:
                this.appearance.setFillColor(color);
                break;
            case UNFOCUSED:
                this.appearance.setOutlineColor(color);
                break;
        }
    }

    @Override
    public void setOkButtonTextColor(UiControlState state, int color) {
        switch (state) {
            case NORMAL:
                this.appearance.setFunctionTextColor(color);
                break;
            case SELECTED:
                this.appearance.setFunctionHighlightTextColor(color);
                break;
            case DISABLED:
                this.appearance.setFunctionDisabledTextColor(color);
                break;
        }
    }

    @Override
    public void setOkButtonImageOpacity(UiControlState state, float opacity) {
        requireUnitFraction(opacity);
        // As for the delete button: NORMAL keeps the current image and replaces its opacity,
        // DISABLED sets the pressed opacity, SELECTED writes nothing.
        switch (state) {
            case NORMAL:
                this.appearance.setTitleColor(this.appearance.getTitleColor(), opacity);
                break;
            case DISABLED:
                this.appearance.setTitlePressedAlpha(opacity);
                break;
            default:
                break;
        }
    }
}
