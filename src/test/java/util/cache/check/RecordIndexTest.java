/*
 * Builds a payload from fields of two-digit ID, two-digit length and value using the tlv helper,
 * with a nested template under ID 26. It checks that RecordIndex.parse splits the payload into
 * entries keyed by ID, and that the same index, after reset, splits the template. Malformed inputs
 * must make parse return false.
 */
package util.cache.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

public class RecordIndexTest {

    /** A data object: ID, length, value. */
    static String tlv(int id, String value) {
        // Example: tlv(59, "BEAN SHOP") gives "5909BEAN SHOP", where the length 9 is the value's
        // char count.
        return String.format("%02d%02d%s", id, value.length(), value);
    }

    private static final String GUI_TEMPLATE = tlv(0, "com.acq.pay") + tlv(1, "MERCH001");
    /**
     * The trailing 6304A13F is a hand-written field with ID 63 and length 04, so it parses as
     * entry 63 with value A13F.
     */
    private static final String PAYLOAD = tlv(0, "01") + tlv(1, "12") + tlv(26, GUI_TEMPLATE) + tlv(52, "0742")
            + tlv(53, "036") + tlv(54, "1.50") + tlv(58, "AU") + tlv(59, "BEAN SHOP") + tlv(60, "SYDNEY") + "6304A13F";

    @Test
    public void splitsAPayloadIntoItsDataObjectsAndATemplateIntoItsOwn() {
        RecordIndex index = new RecordIndex();
        assertTrue(index.parse(PAYLOAD));
        Map<Integer, String> entries = index.getEntries();
        // The key list is compared in order and the IDs are ascending, so a map that keeps either
        // payload order or numeric order passes.
        assertEquals(Arrays.asList(0, 1, 26, 52, 53, 54, 58, 59, 60, 63), Arrays.asList(entries.keySet().toArray()));
        assertEquals("12", entries.get(1));
        assertEquals(GUI_TEMPLATE, entries.get(26));
        assertEquals("BEAN SHOP", entries.get(59));
        assertEquals("A13F", entries.get(63));

        // The same index, reset, splits the template's value (as EntryResolver does).
        index.reset();
        assertTrue(index.parse(entries.get(26)));
        assertEquals(2, index.getEntries().size());
        assertEquals("com.acq.pay", index.getEntries().get(0));
        assertEquals("MERCH001", index.getEntries().get(1));
    }

    @Test
    public void aValueThatIsNoRunOfDataObjectsDoesNotParse() {
        // value shorter than its length
        assertFalse(new RecordIndex().parse("000201" + "5909BEAN"));
        // header cut after the ID
        assertFalse(new RecordIndex().parse("000201" + "59"));
        // length that is not two digits
        assertFalse(new RecordIndex().parse("0002010A"));
        // a merchant name is no template
        assertFalse(new RecordIndex().parse("BEAN SHOP"));
    }
}
