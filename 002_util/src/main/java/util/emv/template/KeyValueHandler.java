/*
 * Adds one entry to the provider, cast to ResultSink, keyed by the node's type with the node's
 * name as its value.
 */
package util.emv.template;

import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.idp.session2.TreeNode;
import util.messages.DataException;
import util.emv.qr.result.sink.ResultSink;

public class KeyValueHandler implements TransactionHandler {

    @Override
    public void handle(TreeNode node, EmvInfoProvider provider) throws DataException {
        ((ResultSink) provider).addEntry(node.getType(), node.getName());
    }

}
