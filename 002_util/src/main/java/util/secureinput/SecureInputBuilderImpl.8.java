package util.secureinput;

import android.support.annotation.IdRes;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilderV2;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListenerV2;
import java.util.List;

import util.core.ui.api.SecureInputComponent;
import util.core.ui.config.KeypadAppearance;
import util.core.ui.config.TouchEffect;
import util.core.ui.control.KeypadController;

/**
 * Builder for a secure PIN keypad that forwards most settings to one KeypadAppearance and
 * validates numeric arguments against fixed ranges.
 */
public class SecureInputBuilderImpl implements SecureInputBuilderV2, Cloneable, SecureInputComponent {

    private KeypadAppearance appearance;
    private List<Integer> primaryIds;
    private List<Integer> secondaryIds;
    private SecurePinpadListenerV2 pinpadListener;
    private KeypadController controller;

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
                this.appearance.setTouchEffect(TouchEffect.PRESS);
                break;
            case SPLASH:
                this.appearance.setTouchEffect(TouchEffect.SPLASH);
                break;
            default:
                break;
        }
    }

    @Override
    public void setButtonBackgroundImage(@IdRes int imageResourceId) {
        // Keeps the existing background setting so only the image changes.
        this.appearance.setButtonBackground(imageResourceId, this.appearance.getButtonBackgroundSetting());
    }

    @Override
    public void setRippleEffectParameters(int color, long animationDurationMillis) {
        this.appearance.setRippleEffect(color, animationDurationMillis);
    }

    @Override
    public void setDeleteButtonGradientColor(UiControlState control, int startColor, int endColor) {
        // A state other than the three listed is ignored without error; null throws
        // NullPointerException.
        switch(control)
        {
            case PRESSED:
                this.appearance.setPressedDeleteButtonGradient(startColor, endColor);
                break;
            case ENABLED:
                this.appearance.setEnabledDeleteButtonGradient(startColor, endColor);
                break;
            case DISABLED:
                this.appearance.setDisabledDeleteButtonGradient(startColor, endColor);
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
            // Each char is XORed with its position times decodeKey and with the per-call key, so
            // the same table slot decodes differently per index.
            resultBuffer[index] = (char) (int) (charTable[startingOffset + index] ^ index * decodeKey ^ decryptionKey);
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

    private static long decodeKey;
    private static byte[] byteTable;
    private static char[] charTable;
    private static int counter;
    private static int stateCounter;
    private static int lastState;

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
}
