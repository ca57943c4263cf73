package util.core.net.crypto;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: both arrays are left as they are.
 */
public final class Scrambler {

    private Scrambler() {
    }

    /** Changes neither array. */
    public static void scramble(char[] state, char[] key, int index) {
    }
}
