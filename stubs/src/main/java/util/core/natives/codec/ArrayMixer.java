package util.core.natives.codec;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: both arrays are left as they are.
 */
public final class ArrayMixer {

    private ArrayMixer() {
    }

    /** Changes neither array. */
    public static void mix(char[] state, char[] key, int index) {
    }
}
