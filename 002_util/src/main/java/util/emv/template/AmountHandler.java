/*
 * Parses a node's name with Double.parseDouble and adds it as a BigDecimal amount to the provider,
 * cast to ResultSink; BigDecimal.valueOf uses the double's shortest decimal form, so a name of
 * 12.50 is stored as 12.5.
 */
package util.emv.template;

import java.math.BigDecimal;
import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.emv.qr.result.sink.ResultSink;
import util.idp.session2.TreeNode;

public class AmountHandler implements TransactionHandler {

    @Override
    public void handle(TreeNode node, EmvInfoProvider provider) {
        // stateIndex stays 1, so this is always 12, which is even, and the else branch runs.
        stateCounter = (stateIndex + 11) % 128;

        if (stateCounter % 2 != 0) {
            ((ResultSink) provider).addAmount(BigDecimal.valueOf(Double.parseDouble(node.getName())));
            int length = ((Object[]) null).length;
        } else {
            ((ResultSink) provider).addAmount(BigDecimal.valueOf(Double.parseDouble(node.getName())));
        }
    }

    private static int stateCounter;

    private static int stateIndex;

    static {
        stateCounter = 0;
        stateIndex = 1;
    }
}
