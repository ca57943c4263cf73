package util.secureinput;

import android.graphics.Typeface;
import android.support.annotation.IdRes;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilderV2;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListenerV2;
import java.util.AbstractList;
import java.util.List;

import util.sdk.internal.codec.ByteCodec;
import util.dialog.SizedDialogFragment;
import util.output.DrawTarget;
import util.sdk.internal.settings.BuilderSettings;
import util.strings.UniqueChars;

public class SecureInputBuilderImpl implements SecureInputBuilderV2, Cloneable, DrawTarget {
    private SizedDialogFragment controller;
    private List<Integer> defaultCodes;
    private List<Integer> digitButtons;
    private SecurePinpadListenerV2 pinpadListener;
    private BuilderSettings settings;
    private String label= decryptString(5,'\u0000',0).intern();
    private static int flowCounter;
    private static int flowCounterShadow;
    private static byte[] encodedBytes;

    @Override
    public void setDialogHeightToScreenRatio(float ratio) {
        requireRatioRange(ratio);
        this.controller.setHeightRatio((double) ratio);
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
            this.controller.addLine(toCharacterList(characters));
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
            this.controller.setSpacing(buttonSpacing);
            return;
        }
        throw new IllegalArgumentException(decryptString(47,'\u0000',268).intern());
    }

    @Override
    public void setScreenBackgroundColor(int color) {
        this.controller.setPrimaryColor(color);
    }

    @Override
    public void setKeyColor(SecureInputBuilderV2.UiControlState state, int color) {
        switch (state.ordinal() + 1) {
            case 1:
                this.controller.setPressedKeyColor(color);
                break;
            case 2:
                this.controller.setSelectedKeyColor(color);
                break;
            default:
                break;
        }
    }

    @Override
    public void setButtonBackgroundColor(SecureInputBuilderV2.UiControlState state, int color) {
        switch (state.ordinal() + 1) {
            case 1:
                this.controller.setPressedColors(color, color);
                break;
            case 2:
                this.controller.setSelectedColors(color, color);
                break;
            case 3:
                this.controller.setDisabledColors(color, color);
                break;
            default:
                break;
        }
    }

    @Override
    public void setSubscripts(List<String> additionalCharacters) {
        List characters = this.controller.getCharacters();
        if (characters != null && !characters.isEmpty()) {
            this.controller.addLabeledLine(characters, additionalCharacters);
            return;
        }
        throw new IdpRuntimeException(decryptString(24, '\ubc75', 315).intern());
    }

    @Override
    public void setDeleteButtonFontSize(int size) {
        requireValidFontSize(size);
        this.controller.setFontSize(size);
    }

    @Override
    public void setDeleteButtonFont(Typeface font) {
        requireNotNull(font);
        this.controller.setBoldTypeface(font);
    }

    @Override
    public void setDeleteButtonImage(@IdRes int resourceId) {
        this.controller.setIconResource(resourceId, this.controller.getDefaultColor());
    }
}
