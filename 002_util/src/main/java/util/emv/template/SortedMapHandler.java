/*
 * Collects each child of a tree node as a type/name DataEntry into a data set typed by the node's
 * own type. The set is encoded with DataSetEncoder and the result is added to the provider, cast
 * to ResultSink. A node with no children map raises DataException, with a message built by
 * decodeChars.
 */
package util.emv.template;

import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.idp.session2.TreeNode;
import util.cache.check.CodedException;
import util.messages.DataException;
import util.emv.qr.result.sink.ResultSink;
import util.emv.core.template.DataEntry;
import util.emv.core.template.DataSetBuilder;
import util.emv.core.template.DataSetEncoder;

public class SortedMapHandler implements TransactionHandler {
    private static char[] keyChars;
    private static long keyMask;

    static {
        keyMask = -825044397685127134L;
        keyChars = new char[]{};
    }

    @Override
    public void handle(TreeNode node, EmvInfoProvider provider) throws CodedException {
        if (node.getChildren() == null)
            throw new DataException(node, decodeChars(30, '\0', 0).intern());

        DataSetBuilder.Builder builder = DataSetBuilder.getInstance().type(node.getType());
        // Entries are added in the iteration order of the children map's values.
        for (TreeNode child : node.getChildren().values()) {
            builder.addEntry(new DataEntry(child.getType(), child.getName()));
        }
        ((ResultSink) provider).addEncoded(DataSetEncoder.encode(builder.build()));
    }

    // Decrypts a string from the key table by XOR with the index-scaled mask and the key
    private static String decodeChars(int length, char key, int offset) {
        char[] chars = new char[length];

        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with the low 16 bits of i times keyMask and with key; at i=0 the
            // mask term is zero, so only key applies.
            chars[i] = (char) (keyChars[offset + i] ^ (i * keyMask) ^ key);
        }
        return new String(chars);
    }

}
