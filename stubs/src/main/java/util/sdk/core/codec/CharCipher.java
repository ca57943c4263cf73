package util.sdk.core.codec;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: both arrays are left as they are.
 */
public final class CharCipher {

    private CharCipher() {
    }

    /** Changes neither array. */
    public static void round(char[] state, char[] key, int index) {
    }
}
