package util.secureinput;
import android.graphics.Typeface;
import android.support.annotation.IdRes;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilderV2;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListenerV2;
import java.util.List;

import util.alphabet.Category;
import util.alphabet.StyleConfig;
import util.sdk.ui.base.BuilderContract;
import util.presets.Alignment;
import util.sdk.ui.session.InputSession;

/**
 * All appearance settings are written to the shared StyleConfig, so a later call overrides an
 * earlier one for the same property.
 */
public class SecureInputBuilderImpl implements SecureInputBuilderV2, Cloneable, BuilderContract {
    private StyleConfig appearance;
    private List<Integer> primaryIntegers;
    private List<Integer> secondaryIntegers;
    private SecurePinpadListenerV2 pinpadListener;
    private InputSession inputSession;
    // State shared with other members of this class.
    private static int flowState;
    private static int flowCounter;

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
        appearance.setWidth(width);
    }

    @Override
    public void setKeypadHeight(float height) {
        // Zero and negative heights are rejected; NaN passes this test because the comparison is
        // false for it.
        if (height <= 0) {
            throw new IllegalArgumentException(decryptString(29, '\0', 451).intern());
        }
        appearance.setHeight(height);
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
        validateSize(size);
        // This check runs after validateSize, so a size must pass both that check and the minimum
        // returned by cap(); a size equal to cap() is accepted.
        if (size < appearance.cap())
            throw new IllegalArgumentException(decryptString(73, '\u38fc', 532).intern());
        appearance.setKeyFontSize(size);
    }

    @Override
    // Sets the font size of the character labels.
    public void setLabelFontSize(int size) {
        validateSize(size);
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
                appearance.setMode(Category.ENABLED);
                break;
            case DISABLED:
                appearance.setMode(Category.DISABLED);
                break;
            case ALWAYS_AVAILABLE:
                appearance.setMode(Category.ALWAYS_AVAILABLE);
                break;
            case UNTIL_SUBMITTED:
                appearance.setMode(Category.UNTIL_SUBMITTED);
                break;
            case LOCKED_ON_MAX_ERROR:
                appearance.setMode(Category.LOCKED_ON_MAX_ERROR);
                break;
        }
    }

    @Override
    public void setOkButtonFontSize(int size) {
        validateSize(size);
        appearance.setLimit(size);
    }

    @Override
    public void setOkButtonFont(Typeface font) {
        // The font is checked before it is stored, so a null font never reaches the appearance.
        requireNotNull(font);
        appearance.setTypeface(font);
    }

    @Override
    public void setOkButtonImage(@IdRes int resourceId) {
        // The image is set together with the current span weight, so that weight stays unchanged.
        appearance.setImage(resourceId, appearance.getSpanWeight());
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
}
