/*
 * Turns a tree node that has children into a GUI template through TemplateBuilder and adds it to
 * the provider, cast to ResultSink. A node without a children map raises DataException instead,
 * with a message built by decodeString.
 */
package util.emv.template;

import com.welrotec.idp.mobile.qr.emv.transaction.DataObject;
import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;

import util.emv.qr.crypto.BlockCipher;
import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.idp.session2.TreeNode;
import util.cache.check.CodedException;
import util.messages.DataException;
import util.emv.qr.result.sink.ResultSink;

public class GuiTemplateHandler implements TransactionHandler {
    private static int[] keyTable;

    static {
        keyTable = new int[]{};
    }

    @Override
    public void handle(TreeNode node, EmvInfoProvider provider) throws CodedException {
        if (node.getChildren() == null)
            throw new DataException(node, decodeString(new int[]{}, 30).intern());

        // The cast to DataObject fails at runtime unless the built template also implements that
        // type.
        TemplateWithGui templateGui = TemplateBuilder.buildTemplate(node);
        ((ResultSink) provider).addTemplate((DataObject) templateGui);
    }

    // Decrypts a string stored as pairs of chars packed into ints
    private static String decodeString(int[] array, int length) {
        char[] buffer = new char[4];
        char[] chars = new char[array.length << 1];

        // Cloning keeps any change transform makes to the key local to this call, so the shared
        // static table is reused unchanged.
        int[] key = keyTable.clone();
        // Each step reads two ints, each holding two 16-bit chars with the high half first, so the
        // input length must be even.
        for (int i = 0; i < array.length; i+= 2) {
            buffer[0] = (char) (array[i] >> 16);
            buffer[1] = (char) array[i];

            buffer[2] = (char) (array[i + 1] >> 16);
            buffer[3] = (char) array[i + 1];

            BlockCipher.transform(buffer, key, false);

            // Output starts at i*2 because two ints give four chars; for example, i=2 writes chars
            // 4 through 7.
            chars[i << 1] = buffer[0];
            chars[(i << 1) + 1] = buffer[1];
            chars[(i << 1) + 2] = buffer[2];
            chars[(i << 1) + 3] = buffer[3];
        }
        // Only the first length chars are kept, dropping the tail of the last block.
        return new String(chars, 0, length);
    }

}
