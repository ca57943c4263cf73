package util.core.shared.cipher;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: the chars are returned as given.
 */
public final class CharCipher {

    private CharCipher() {
    }

    /** Returns the chars as given. */
    public static char[] decipher(long key, char[] chars) {
        return chars;
    }
}
