/*
 * Checks a text's leading part, its pattern and a trailing four-character digest, then parses it
 * into a RecordIndex taken from the EmvComponents source; load runs three steps over a sorted node
 * map and then hands each node to a handler chosen by its type. The handler list, the index and
 * the step list are each created from the source on first use and kept for later calls, so
 * validate and load share the handler list. getEntries reads the index that validate creates, so
 * validate must have run first.
 */
package util.cache.check;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.regex.Pattern;

import util.emv.qr.EmvComponents;
import util.messages.FormattedException2;
import util.pipeline.Step;
import util.pipeline.StepFactory;
import util.preconditions.Preconditions;
import util.field.schema.EmvTag;
import util.idp.session2.TreeNode;

/**
 * <p>
 * Validates texts and parses them into a {@link RecordIndex}; also passes tree nodes
 * to the registered steps and handlers.
 *
 */
public class IndexValidator {

    private final EmvComponents source;

    private RecordIndex         index    = null;
    private List<EmvTag>        handlers = null;
    private List<Step>          listeners= null;
    private static char[] charTable = {};

    public IndexValidator(EmvComponents source) {
        this.source = source;
    }

    /**
     * Checks the prefix, the pattern and the check digits of the text, then parses it
     * into the index.
     *
     * @param text the text to validate.
     * @throws CodedException if the text is not valid.
     */
    public void validate(@NonNull String text) throws CodedException {
        Preconditions.requireAllNonNull(text);

        // Order matters: checkSuffix only passes texts of at least 14 characters, which keeps the
        // four-character slice in checkDigest in range.
        checkLength(text);
        checkSuffix(text);
        checkDigest(text);

        if (handlers == null) {
            handlers = source.listTags();
        }

        if (index == null) {
            index = source.newConfigHolder();
        }
        // Parsing happens only after all three checks pass; a failed check throws before the index
        // is created or touched.
        index.parse(text);
    }

    private void checkLength(@NonNull String text) throws CodedException {
        if (text.length() >= 6 && text.startsWith(decode(true, "", new int[]{}).intern())) {
            return;
        }

        // The report shows at most six leading characters: a 3-character text shows all 3, a
        // 10-character text shows its first 6.
        int limit;
        if (text.length() < 6) {
            limit = text.length();
        } else {
            limit = 6;
        }
        final String substring = text.substring(0, limit);
        throw new CodedException(1, String.format(Locale.getDefault(), decode(false, "", new int[]{}).intern(), decode(true, "", new int[]{}).intern(), substring));
    }

    private void checkSuffix(@NonNull String text) throws CodedException {
        if (text.length() >= 14 && matchesPattern(text)) {
            return;
        }

        // reports at most the last eight characters
        int index;
        // For a 5-character text the report starts at 0 and shows all 5; for a 20-character text
        // it starts at 12 and shows characters 12 to 19.
        if (text.length() < 8) {
            index = 0;
        } else {
            index = text.length() - 8;
        }
        final String substring = text.substring(index, text.length());
        throw new CodedException(2, String.format(Locale.getDefault(), decode(true, "", new int[]{}).intern(), decode(false, "", new int[]{}).intern(), substring));
    }

    private void checkDigest(@NonNull String text) throws CodedException {
        final int digestLength = 4;
        // For a 20-character text the digest is characters 16 to 19, and TextCodec encodes
        // characters 0 to 15, which must give exactly those four.
        final String actual = text.substring(text.length() - digestLength, text.length());
        final String encode = TextCodec.encode(text.substring(0, text.length() - digestLength));

        if (!encode.equals(actual)) {
            throw new CodedException(3, String.format(Locale.getDefault(), decode(false, "", new int[]{}).intern(), encode, actual));
        }
    }

    public void load(@NonNull SortedMap<Integer, TreeNode> nodes) throws CodedException {
        initHandlers(nodes);
        dispatch(nodes);
    }

    @NonNull
    public NavigableMap<Integer, String> getEntries() {
        return index.getEntries();
    }

    private void initHandlers(@NonNull SortedMap<Integer, TreeNode> nodes) throws CodedException {
        // The three steps are built once, in this order, and on every load each runs over the
        // whole node map before any node is dispatched.
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
            final StepFactory dec = this.source.newCardDecoder();

            this.listeners.add(dec.createKeyChecker());
            this.listeners.add(dec.createPlanRunner());
            this.listeners.add(dec.createStepRunner());
        }

        for (final Step s : this.listeners) {
            s.run(nodes);
        }
    }

    private void dispatch(@NonNull SortedMap<Integer, TreeNode> nodes) throws CodedException {
        if (this.handlers == null) {
            this.handlers = this.source.listTags();
        }

        for (final TreeNode n : nodes.values()) {
            // The node type is used as a position in the handler list, and nodes are visited in
            // ascending key order.
            final EmvTag handler = this.handlers.get(n.getType());

            // A null entry at that position stops dispatch with FormattedException2 carrying the
            // type; nodes already handled stay handled.
            if (handler == null) {
                throw new FormattedException2(n.getType());
            }
            handler.apply(n);
        }
    }

    @NonNull
    private Boolean matchesPattern(@NonNull String text) {
        // The pattern is compiled on each call, and find accepts a match anywhere in the text.
        return Pattern.compile(decode(false, "", new int[]{}).intern()).matcher(text).find();
    }

    private static String decode(boolean c, String seed, int[] modes) {
        try {
            byte[] seedBytes = null;
            if (seed != null) {
                seedBytes = seed.getBytes("");
            }

            // modes holds offset and size into charTable, then the shift subtracted from each
            // character and the left rotation; the steps run as seed mixing, rotation, optional
            // reversal when c is true, then shift.
            int offset = modes[0];
            int size = modes[1];
            int shift = modes[2];
            int key = modes[3];
            char[] desc = new char[size];
            System.arraycopy(IndexValidator.charTable, offset, desc, 0, size);
            if (seedBytes != null) {
                desc = decode(seedBytes, desc);
            }

            if (key > 0) desc = roll(desc, key);

            if (c) {
                desc = reverse(desc);
            }

            if (shift > 0) {
                desc = offset(desc, shift);
            }

            return new String(desc);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
        // The unchecked cast lets a checked throwable leave without a throws clause; the
        // RuntimeException return type lets callers write throw rethrow(x).
        throw (T) x;
    }

    private static char[] offset(final char[] data, final int shift) {
        for (int index = 0; index < data.length; index++) {
            // Changes the passed array in place and returns that same array.
            data[index] = (char) (data[index] - shift);
        }

        return data;
    }

    private static char[] reverse(final char[] data) {
        final char[] reversed = new char[data.length];

        for (int index = 0; index < reversed.length; index++) {
            reversed[index] = data[data.length - index - 1];
        }

        return reversed;
    }

    // Rotates the array left by rollSize characters.
    private static char[] roll(final char[] array, final int rollSize) {
        char[]     buffer;

        buffer = new char[array.length];
        System.arraycopy(array, 0, buffer, 0, array.length);
        // The original first rollSize characters move to the end, the rest shift to the front:
        // "abcde" with rollSize 2 becomes "cdeab", written back into the passed array.
        System.arraycopy(buffer, 0, array, array.length - rollSize, rollSize);
        System.arraycopy(buffer, rollSize, array, 0, array.length - rollSize);

        return array;
    }

    // Doubles each character, adds the seed bit and subtracts the previous result.
    private static char[] decode(final byte[] keyBytes, final char[] data) {
        // keyBytes must be at least as long as data. Example: keyBytes {1, 0} and data {3, 5} give
        // 3*2+1-0 = 7, then 5*2-7 = 3, so {7, 3}.
        final char[] decoded = new char[data.length];
        char previous = '\0';

        for (int index = 0; index < data.length; index++) {
            if (keyBytes[index] == 0x01) {
                decoded[index] = (char) ((data[index] << 1) + 1 - previous);
            } else {
                decoded[index] = (char) ((data[index] << 1) - previous);
            }
            previous = decoded[index];
        }

        return decoded;
    }
}
