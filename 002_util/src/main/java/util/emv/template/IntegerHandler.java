/*
 * Parses the node's name as a decimal integer and stores it as the sink's category code; a
 * non-numeric name throws NumberFormatException.
 */
package util.emv.template;

import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.idp.session2.TreeNode;
import util.emv.qr.result.sink.ResultSink;

public class IntegerHandler implements TransactionHandler {

    @Override
    public void handle(TreeNode node, EmvInfoProvider infoProvider) {
        ((ResultSink) infoProvider).setCategoryCode(Integer.valueOf(node.getName()).intValue());
    }
}
