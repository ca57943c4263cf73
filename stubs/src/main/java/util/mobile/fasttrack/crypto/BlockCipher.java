package util.mobile.fasttrack.crypto;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: the pair of chars is left as it is.
 */
public final class BlockCipher {

    private BlockCipher() {
    }

    /** Leaves the pair as it is. */
    public static void decrypt(char[] pair, char keyA, char keyB, char keyC, char keyD) {
    }
}
