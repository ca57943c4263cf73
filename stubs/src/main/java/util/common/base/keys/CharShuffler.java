package util.common.base.keys;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: both arrays are left as they are.
 */
public final class CharShuffler {

    private CharShuffler() {
    }

    /** Changes neither array. */
    public static void shuffle(char[] state, char[] key, int index) {
    }
}
