/*
 * Checks each position against the later ones with indexOf, which takes quadratic time; an empty
 * string counts as unique, and null throws NullPointerException.
 */
package util.strings;

/**
 * Character checks on strings.
 */
public final class UniqueChars {

    private UniqueChars() {
    }

    /**
     * @return true when no character occurs twice in the text
     */
    public static boolean allCharsUnique(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (text.indexOf(text.charAt(i), i + 1) >= 0) {
                return false;
            }
        }
        return true;
    }
}
