/*
 * Feeds each EMV QR handler one parsed node and checks what it leaves in a shared ResultSink. The
 * first test runs a full set of handlers into one sink and then reads the EmvTransactionInfo built
 * from it. The second test checks that templates lacking their id-0 entry throw
 * MissingTagException and add nothing to the sink. Nodes come from tlv-formatted strings, so both
 * tests depend on RecordIndex parsing the same two-digit id and two-digit length layout that tlv
 * writes.
 */
package util.emv.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welrotec.idp.mobile.qr.emv.EmvTransactionInfo;
import com.welrotec.idp.mobile.qr.emv.transaction.DataObject;
import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;

import java.math.BigDecimal;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.junit.Test;

import util.cache.check.RecordIndex;
import util.emv.core.template.DataSetBuilder;
import util.emv.qr.errors.MissingTagException;
import util.emv.qr.result.sink.ResultSink;
import util.idp.session2.TreeNode;

public class HandlersTest {

    /** A node; a template's value is split into child nodes, as EntryResolver splits it. */
    private static TreeNode node(int id, String value, boolean template) {
        // The id is narrowed to a byte, which holds every two-digit id tlv can write. The second
        // constructor argument is left null.
        TreeNode node = new TreeNode((byte) id, null, value);
        if (template) {
            RecordIndex index = new RecordIndex();
            // assertTrue makes a value that RecordIndex cannot parse fail the test here, rather
            // than leaving the template with no children.
            assertTrue(index.parse(value));
            // A TreeMap keeps the children in ascending id order, whatever order the entries came
            // in.
            SortedMap<Integer, TreeNode> children = new TreeMap<>();
            for (Map.Entry<Integer, String> e : index.getEntries().entrySet()) {
                // Children are built recursively, and an id of 50 or more becomes a nested
                // template. So tlv(50, tlv(0, "org.loya") + ...) turns into a template node with
                // its own children, while ids below 50 stay primitive.
                children.put(e.getKey(), node(e.getKey(), e.getValue(), e.getKey() >= 50));
            }
            node.setChildren(children);
        }
        return node;
    }

    private static String tlv(int id, String value) {
        // Writes one entry as a two-digit id, a two-digit length and the value, so tlv(0,
        // "com.acq.pay") gives "0011com.acq.pay". A value of 100 or more chars would write three
        // length digits.
        return String.format("%02d%02d%s", id, value.length(), value);
    }

    @Test
    public void handlersFillTheTransactionInfo() throws Exception {
        // One sink collects everything: each handler adds its node's data, and the transaction
        // info is read only after all the calls.
        ResultSink sink = new ResultSink();
        new ByteValueHandler().handle(node(0, "01", false), sink);
        // The id-2 account entry is handled before the id-26 template, and the account list
        // assertions below expect that order: the primitive at index 0 and the template at index
        // 1.
        new AddElementHandler().handle(node(2, "4000123456789012", false), sink);
        new GuiTemplateHandler().handle(node(26, tlv(0, "com.acq.pay") + tlv(1, "MERCH001"), true), sink);
        new IntegerHandler().handle(node(52, "0742", false), sink);
        new IntegerHandler2().handle(node(53, "036", false), sink);
        new AmountHandler().handle(node(54, "1.50", false), sink);
        new NameHandler().handle(node(58, "AU", false), sink);
        new LabelHandler().handle(node(59, "BEAN SHOP", false), sink);
        new ValueHandler().handle(node(60, "SYDNEY", false), sink);
        // The additional data template holds an id-1 primitive and an id-50 template; the id-0
        // entry of the id-50 template is the identifier checked below.
        new CollectionHandler().handle(node(62, tlv(1, "INV7") + tlv(50, tlv(0, "org.loya") + tlv(1, "L123")), true), sink);
        // Id 65 is expected to land in the RFU-for-EMVCo list.
        new KeyValueHandler().handle(node(65, "X", false), sink);
        new TemplateHandler().handle(node(80, tlv(0, "org.id") + tlv(1, "AB"), true), sink);

        EmvTransactionInfo info = sink.getTransactionInfo();
        assertEquals(1, info.getPayloadFormatIndicator());
        // leading zeros are decimal digits, not an octal prefix
        assertEquals(742, info.getMerchantCategoryCode());
        assertEquals(36, info.getTransactionCurrency());
        // compareTo is used rather than equals, because BigDecimal.equals would tell 1.50 and 1.5
        // apart by their scale.
        assertEquals(0, new BigDecimal("1.5").compareTo(info.getTransactionAmount().get()));
        assertEquals("AU", info.getCountryCode());
        assertEquals("BEAN SHOP", info.getMerchantName());
        assertEquals("SYDNEY", info.getMerchantCity());
        // No postal code node was handled, so the Optional stays empty.
        assertFalse(info.getPostalCode().isPresent());

        assertEquals(2, info.getMerchantAccountInformation().size());
        assertEquals(DataObject.Type.Primitive, info.getMerchantAccountInformation().get(0).getType());
        TemplateWithGui account = (TemplateWithGui) info.getMerchantAccountInformation().get(1);
        assertEquals(DataObject.Type.TemplateWithGui, account.getType());
        assertEquals(26, account.getId());
        assertEquals("com.acq.pay", account.getGloballyUniqueIdentifier());
        // The template is cast to DataSetBuilder to read its child data object by id.
        assertEquals("MERCH001", ((DataSetBuilder) account).getDataObject((byte) 1).getValue());

        // in the additional data template, IDs from 50 on are templates
        DataSetBuilder additional = (DataSetBuilder) info.getAdditionalDataFieldTemplate().get();
        assertEquals("INV7", additional.getDataObject((byte) 1).getValue());
        assertEquals("org.loya", additional.getTemplate((byte) 50).getGloballyUniqueIdentifier());

        assertEquals(65, info.getRfuForEmvco().get(0).getId());
        assertEquals("org.id", info.getUnreservedTemplates().get(0).getGloballyUniqueIdentifier());
    }

    @Test
    public void aTemplateWithoutItsGloballyUniqueIdentifierIsRejected() throws Exception {
        ResultSink sink = new ResultSink();
        // The template holds only id 1, so its id-0 globally unique identifier is missing.
        TreeNode noGuid = node(26, tlv(1, "MERCH001"), true);
        try {
            new GuiTemplateHandler().handle(noGuid, sink);
            fail();
        } catch (MissingTagException expected) {
            // The message must name the template id, so the failing template can be found from the
            // error alone.
            assertTrue(expected.getMessage().contains("26"));
        }
        try {
            // The outer id-62 template is complete, but its nested id-50 template lacks id 0. The
            // exception names 50, the inner id.
            new CollectionHandler().handle(node(62, tlv(50, tlv(1, "L123")), true), sink);
            fail();
        } catch (MissingTagException expected) {
            assertTrue(expected.getMessage().contains("50"));
        }
        // A rejected template adds nothing to the sink, not even the outer id-62 template whose
        // own entries were valid.
        assertTrue(sink.getMerchantAccountInformation().isEmpty());
        assertFalse(sink.getAdditionalDataFieldTemplate().isPresent());
    }
}
