package util.idp.crypto.mixer;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: its grid is one row where each char stands at its own code, so a pair
 * looked up and stepped through it gives back the same codes.
 */
public final class CharMixer {

    private CharMixer() {
    }

    /** The grid has one row. */
    public static int row(char c, char key) {
        return 0;
    }

    /** Each char stands in the column of its own code. */
    public static int column(char c, char key) {
        return c;
    }

    /** A step moves nowhere. */
    public static int advance(int position, char key) {
        return position;
    }

    /** The cell index is the column, that is the code of the char the caller started from. */
    public static int cell(int row, int column, char key) {
        return column;
    }
}
