package util.cache.check;

import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

import util.field.schema.ErrorInfo;
import util.idp.session2.TreeNode;
import util.messages.RecordException;

/**
 * Splits a text laid out as data objects (ID: two digits, length: two digits, then as many
 * characters of value) into its values keyed by ID.
 */
public class RecordIndex {

    private NavigableMap<Integer, String> entries = new TreeMap<>();

    /**
     * @return true when the whole text is a run of data objects; false at the first ID or length
     * that is not two digits, or at a value that runs past the end of the text.
     */
    public Boolean parse(String text) {
        int position = 0;
        while (position < text.length()) {
            if (position + 4 > text.length()) {
                return Boolean.FALSE;
            }
            int id = twoDigits(text, position);
            int length = twoDigits(text, position + 2);
            if (id < 0 || length < 0) {
                return Boolean.FALSE;
            }
            int end = position + 4 + length;
            if (end > text.length()) {
                return Boolean.FALSE;
            }
            entries.put(id, text.substring(position + 4, end));
            position = end;
        }
        return Boolean.TRUE;
    }

    public NavigableMap<Integer, String> getEntries() {
        return entries;
    }

    public void reset() {
        entries = new TreeMap<>();
    }

    /**
     * The data object the info names must be present.
     */
    public static void checkCovered(SortedMap<Integer, TreeNode> nodes, ErrorInfo info) throws CodedException {
        if (!nodes.containsKey(info.getCode())) {
            throw new util.messages.CodedException(info);
        }
    }

    /**
     * The data object the info names must be absent.
     */
    public static void checkNotOverlapping(SortedMap<Integer, TreeNode> nodes, ErrorInfo info) throws CodedException {
        if (nodes.containsKey(info.getCode())) {
            throw new RecordException(info);
        }
    }

    private static int twoDigits(String text, int position) {
        char high = text.charAt(position);
        char low = text.charAt(position + 1);
        if (high < '0' || high > '9' || low < '0' || low > '9') {
            return -1;
        }
        return (high - '0') * 10 + (low - '0');
    }
}
