/*
 * Collects a node's children into one data set and adds it to the provider, which must be a
 * ResultSink. Children whose type is at or past the first nested template tag are built as
 * templates through TemplateBuilder. Every other child becomes a plain DataEntry. The finished set
 * is wrapped in a DataCollection. A node with no children map is rejected with a DataException
 * before any builder is made.
 */
package util.emv.template;

import java.util.Iterator;

import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.emv.qr.data.DataCollection;
import util.emv.core.template.DataEntry;
import util.emv.core.template.DataSetBuilder;
import util.emv.core.check.BaseException;
import util.messages.DataException;
import util.idp.session2.TreeNode;
import util.emv.qr.result.sink.ResultSink;
import util.emv.qr.tags.Tag;

public class CollectionHandler implements TransactionHandler {
    private static byte[] encodedBytes = new byte[]{};
    private static short[] encodedShorts;
    private static final int CHAR_BASE = 263431061;
    private static final int LENGTH_OFFSET = 38;
    private static final int INDEX_OFFSET = -1370014178;

    @Override
    public void handle(TreeNode node, EmvInfoProvider infoProvider) throws BaseException {
        // Only a null children map is an error; an empty map still passes and yields a data set
        // with no entries.
        if (node.getChildren() == null) {
            throw new DataException(node, unpackString((byte) 0, -39, (short) -58, 1370014178, -263430977).intern());
        }
        DataSetBuilder.Builder builder = DataSetBuilder.getInstance().type(node.getType());
        // Children are visited in the map's own iteration order, so entries and templates reach
        // the builder in that order.
        Iterator iterator = node.getChildren().values().iterator();
        while (iterator.hasNext()) {
            TreeNode metadataNode = (TreeNode) iterator.next();
            // Children from the first nested template tag on are templates themselves.
            if (metadataNode.getType() >= Tag.FIRST_NESTED_TEMPLATE.getKey()) {
                builder.addTemplate(TemplateBuilder.buildTemplate(metadataNode));
            } else {
                builder.addEntry(new DataEntry(metadataNode.getType(), metadataNode.getName()));
            }
        }
        ((ResultSink) infoProvider).addData(DataCollection.create(builder.build()));
    }

    // Rebuilds a string from the encoded tables; a length of -1 means the length is stored in the table.
    private static String unpackString(byte mask, int length, short shift, int index, int firstChar) {
        StringBuilder builder = new StringBuilder();
        length += LENGTH_OFFSET;
        boolean lengthStored = length == -1;
        if (lengthStored) {
            if (encodedBytes != null) {
                length = (byte) (encodedBytes[index + INDEX_OFFSET] + LENGTH_OFFSET);
            } else {
                length = (short) (encodedShorts[index + INDEX_OFFSET] + LENGTH_OFFSET);
            }
        }
        // A zero or negative length gives an empty string.
        if (length > 0) {
            // Table values are read backwards from this position, starting one slot further on
            // when the length came from the table.
            int position = index + length - 2 + INDEX_OFFSET + (lengthStored ? 1 : 0);
            char current = (char) (firstChar + CHAR_BASE);
            builder.append(current);
            for (int i = 1; i < length; i++) {
                if (encodedBytes != null) {
                    // Each char is the previous char plus the shifted and masked table value, so
                    // every char depends on all the chars before it.
                    current += (byte) (encodedBytes[position--] + shift) ^ mask;
                } else {
                    current += (short) (encodedShorts[position--] + shift) ^ mask;
                }
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
