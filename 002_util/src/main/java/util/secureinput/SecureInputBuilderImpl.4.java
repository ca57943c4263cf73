package util.secureinput;

import android.graphics.Bitmap;
import android.support.annotation.IdRes;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilderV2;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListenerV2;
import java.util.List;
import util.output.DrawTarget;
import util.alphabet.StyleConfig;

/**
 * Builder that stores pinpad look settings in a StyleConfig; each setter checks its input, writes
 * one or two fields and then advances the shared counters.
 */
public class SecureInputBuilderImpl implements SecureInputBuilderV2, Cloneable, DrawTarget
{
    // Rolling counters; the parity of each update picks which branch runs.
    private static int stateCounter;
    /**
     * Both counters are static, so calls on any instance advance the same values; the modulo keeps
     * them in 0..127.
     */
    private static int lastState;

    private StyleConfig appearance;
    private SecurePinpadListenerV2 pinpadListener;
    private List<Integer> defaultCodes,digitButtons;

    @Override
    public void setDeleteButtonImageOpacity(UiControlState state, float opacity) {
        int i = 2 % 2;
        stateCounter = (lastState + 45) % 128;
        // Opacity is checked before the switch, so a value outside the unit range changes nothing.
        requireUnitFraction(opacity);
        // Ordinal 0 keeps the current cell weight and replaces only the opacity; 1 only advances
        // the counter; 2 goes to the secondary icon; any other ordinal writes nothing.
        switch (state.ordinal()) {
            case 0:
                appearance.setBackground(appearance.getCellWeight(), opacity);
                stateCounter = (lastState + 55) % 128;
                break;
            case 1:
                lastState = (stateCounter + 73) % 128;
                break;
            case 2:
                appearance.setSecondaryIcon(opacity);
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
        appearance.setDeleteAlwaysEnabled(alwaysEnabledDelete);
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
        // Ordinal 0 sets the key text color, 1 the secondary color and 2 the icon color; other
        // states are ignored.
        switch (ordinal) {
            case 0:
                appearance.setKeyTextColor(color);
                stateCounter = (lastState + 23) % 128;
                break;
            case 1:
                appearance.setSecondaryColor(color);
                lastState = (stateCounter + 41) % 128;
                break;
            case 2:
                appearance.setIconColor(color);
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
                appearance.setSubscriptDistance(distance);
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
        appearance.setButtonBackground(image, appearance.getButtonBackgroundOpacity());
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
        // nothing; 2 stores the value as the offset.
        switch (ordinal) {
            case 0:
                appearance.setButtonBackground(appearance.copyBackground(), opacity);
                lastState = (stateCounter + 39) % 128;
                break;
            case 1:
                lastState = (stateCounter + 9) % 128;
                break;
            case 2:
                appearance.setOffset(opacity);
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
        appearance.setHighlightOpacity(opacity);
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
}
