/*
 * Lists the three horizontal alignments; the logo and the labels both default to CENTER.
 */
package util.presets;

/**
 * Horizontal alignment of the logo and of the labels.
 */
public enum Alignment {
    LEFT,
    CENTER,
    RIGHT;

    /**
     * @return the default alignment of the logo
     */
    public static Alignment primaryDefault() {
        return CENTER;
    }

    /**
     * @return the default alignment of the labels
     */
    public static Alignment secondaryDefault() {
        return CENTER;
    }
}
