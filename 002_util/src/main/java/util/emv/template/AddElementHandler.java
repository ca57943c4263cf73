/*
 * Turns a tree node into one DataEntry of its type and name and adds it to the provider, which
 * must be a ResultSink.
 */
package util.emv.template;

import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.emv.core.template.DataEntry;
import util.idp.session2.TreeNode;
import util.emv.qr.result.sink.ResultSink;

public class AddElementHandler implements TransactionHandler {

    @Override
    public void handle(TreeNode node, EmvInfoProvider infoProvider) {
        DataEntry entry = new DataEntry(node.getType(), node.getName());
        ((ResultSink) infoProvider).addEntry(entry);
    }
}
