package util.core.natives.cipher;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: the block is left as it is.
 */
public final class CharCipher {

    private CharCipher() {
    }

    /** Leaves the block and the key as they are. */
    public static void transform(char[] block, int[] key, boolean encrypt) {
    }
}
