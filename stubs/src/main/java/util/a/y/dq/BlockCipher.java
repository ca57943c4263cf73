package util.a.y.dq;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: the block is left as it is.
 */
public final class BlockCipher {

    private BlockCipher() {
    }

    /** Leaves the block and the key as they are. */
    public static void process(char[] block, int[] key, boolean encrypt) {
    }
}
