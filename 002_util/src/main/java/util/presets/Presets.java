/*
 * Holds the keypad style defaults as constants; the class cannot be instantiated.
 */
package util.presets;

import util.alphabet.Category;

/**
 * Preset values of the keypad style.
 */
public final class Presets {

    /** The keypad kind used until another is set: the OK button is enabled by the input length. */
    public static final Category DEFAULT_CATEGORY = Category.ENABLED;

    private Presets() {
    }
}
