package util.cipher.blowfish;

/**
 * Stand-in for the S-box table of the maker's string-hiding helper, which is not in the tree.
 * It decodes nothing: the four tables have the shape BlowfishBlock reads (256 entries each)
 * and hold only zeros, not the boxes of any cipher.
 */
public final class BlowfishBoxes {

    public static final BlowfishBoxes instance = new BlowfishBoxes();

    public final int[][] sBoxes = new int[4][256];

    private BlowfishBoxes() {
    }
}
