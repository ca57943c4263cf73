package util.emv.template;

import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.idp.session2.TreeNode;

public class NoOpHandler implements TransactionHandler {

    @Override
    public void handle(TreeNode node, EmvInfoProvider infoProvider) {
        // Nodes of this kind carry nothing to collect.
    }
}
