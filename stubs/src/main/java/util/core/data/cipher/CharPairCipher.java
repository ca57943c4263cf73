package util.core.data.cipher;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: the pair of chars is left as it is.
 */
public final class CharPairCipher {

    private CharPairCipher() {
    }

    /** Leaves the pair as it is. */
    public static void transformPair(char[] pair, char keyA, char keyB, char keyC, char keyD) {
    }
}
