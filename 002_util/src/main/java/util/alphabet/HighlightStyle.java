package util.alphabet;

/**
 * Visual effect shown while a key is touched.
 */
public enum HighlightStyle {
    DEFAULT,
    PRESS,
    SPLASH
}
