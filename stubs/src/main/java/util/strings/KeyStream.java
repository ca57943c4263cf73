package util.strings;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: both arrays are left as they are.
 */
public final class KeyStream {

    private KeyStream() {
    }

    /** Changes neither array. */
    public static void advance(char[] state, char[] key, int index) {
    }
}
