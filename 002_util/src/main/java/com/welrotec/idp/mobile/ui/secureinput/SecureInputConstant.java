package com.welrotec.idp.mobile.ui.secureinput;

/**
 *
 * This class provides default values for the construction of a SecureInputBuilder to configure the look & feel of the pinpad.
 *
 * <br>
 **/
@Deprecated
public final class SecureInputConstant {

    // ---------------- Common Keypad Default Settings- START ---------------
    /**
     * Default value of double password entry mode is false.
     **/
    @Deprecated
    public static final boolean DEFAULT_DOUBLE_PASSWORD_ENTRY_MODE = false;

    /**
     * Default characters displayed on the keypad.
     **/
    @Deprecated
    public static final String DEFAULT_CHARACTER_ARRAY = "0123456789";

    /**
     * Default spacing between buttons is 3.
     **/
    @Deprecated
    public static final int DEFAULT_BUTTON_SPACING = 3;

    /**
     * Default background color of screen is 0xFF000000.
     **/
    @Deprecated
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF000000;

    /**
     * Default button character color in normal state is 0xFF000000.
     **/
    @Deprecated
    public static final int DEFAULT_CHARACTER_COLOR = 0xFF000000;

    /**
     * Default button character color in selected state is 0xFFFFFFFF.
     **/
    @Deprecated
    public static final int DEFAULT_CHARACTER_COLOR_SELECTED = 0xFFFFFFFF;

    /**
     * Default button character color in disabled state is 0xFFCCCCCC.
     **/
    @Deprecated
    public static final int DEFAULT_CHARACTER_COLOR_DISABLED = 0xFFCCCCCC;

    /**
     * Default button gradient initial color in normal state is 0xFFD6D6D9.
     **/
    @Deprecated
    public static final int DEFAULT_BUTTON_GRADIENT_START = 0xFFD6D6D9;

    /**
     * Default button gradient end color in normal state is 0xFFD6D6D9.
     **/
    @Deprecated
    public static final int DEFAULT_BUTTON_GRADIENT_END = 0xFFD6D6D9;

    /**
     * Default button gradient initial color in selected state is 0xFFD6D6D9.
     **/
    @Deprecated
    public static final int DEFAULT_BUTTON_GRADIENT_SELECTED_START = 0xFFD6D6D9;

    /**
     * Default button gradient end color in selected state is 0xFFF88F12.
     **/
    @Deprecated
    public static final int DEFAULT_BUTTON_GRADIENT_SELECTED_END = 0xFFF88F12;

    /**
     * Default button gradient initial color in disabled state is 0xFF444444.
     **/
    @Deprecated
    public static final int DEFAULT_BUTTON_GRADIENT_DISABLED_START = 0xFF444444;

    /**
     * Default button gradient end color in disabled state is 0xFF444444.
     **/
    @Deprecated
    public static final int DEFAULT_BUTTON_GRADIENT_DISABLED_END = 0xFF444444;

    /**
     * Default value of visible button press is true.
     **/
    @Deprecated
    public static final boolean DEFAULT_VISIBLE_BUTTON_PRESS = true;
    // ---------------- Common Keypad Default Settings- END --------------

    // ---------------- Specific Keypad Default Settings- START --------------
    /**
     * Default first text label.
     **/
    @Deprecated
    public static final String DEFAULT_TEXT_LABEL = "Enter your PIN/Password.";

    /**
     * Default second text label.
     **/
    @Deprecated
    public static final String DEFAULT_SECOND_TEXT_LABEL = "Re-enter PIN/Password.";

    /**
     * Default text label color is 0xFFFFFFFF.
     **/
    @Deprecated
    public static final int DEFAULT_TEXT_LABEL_COLOR = 0xFFFFFFFF;

    /**
     * Default value of number of columns in a keypad layout is 4.
     **/
    @Deprecated
    public static final int DEFAULT_NO_OF_COLUMNS = 4;

    /**
     * Default value of number of rows in a keypad layout is 4.
     **/
    @Deprecated
    public static final int DEFAULT_NO_OF_ROWS = 4;

    /**
     * Default value of OK button enabled behavior is true.
     **/
    @Deprecated
    public static final boolean DEFAULT_AUTOMATIC_ENABLED_OK = true;

    /**
     * Default value of Automatic OK behavior is false.
     **/
    @Deprecated
    public static final boolean DEFAULT_AUTOMATIC_OK = false;

    /**
     * Enable the dynamic screen orientation for Keypad activity.
     **/
    @Deprecated
    public static final boolean DEFAULT_DYNAMIC_ORIENTATION_SUPPORT = true;

    /**
     * Default minimum input password length.
     **/
    @Deprecated
    public static final int DEFAULT_MINIMUM_INPUT_LENGTH = 4;

    /**
     * Default maximum input password length.
     **/
    @Deprecated
    public static final int DEFAULT_MAXIMUM_INPUT_LENGTH = 8;

    /**
     * Default color focused for input text fields.
     **/
    @Deprecated
    public static final int DEFAULT_TEXT_BORDER_FOCUS_COLOR = 0xFF0066CC;

    /**
     * Default color unfocused for input text fields.
     **/
    @Deprecated
    public static final int DEFAULT_TEXT_BORDER_UNFOCUS_COLOR = 0xFFA9A9A9;
    // ---------------- Specific Keypad Default Settings- END --------------

    /**
     * Prevent the SecureInputConstant class for external use.
     **/
    private SecureInputConstant() {
    }
}
