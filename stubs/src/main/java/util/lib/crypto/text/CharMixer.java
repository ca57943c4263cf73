package util.lib.crypto.text;

/**
 * Stand-in for a string-hiding helper of the maker that is not in the tree.
 * It decodes nothing: its grid is one row where each char stands at its own code, so a pair
 * looked up and stepped through it gives back the same codes.
 */
public final class CharMixer {

    private CharMixer() {
    }

    /** The grid has one row. */
    public static int rowOf(char c, char key) {
        return 0;
    }

    /** Each char stands in the column of its own code. */
    public static int columnOf(char c, char key) {
        return c;
    }

    /** A step moves nowhere. */
    public static int nextPosition(int position, char key) {
        return position;
    }

    /** The cell index is the column, that is the code of the char the caller started from. */
    public static int cellIndex(int row, int column, char key) {
        return column;
    }
}
