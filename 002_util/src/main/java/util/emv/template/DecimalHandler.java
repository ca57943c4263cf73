/*
 * Parses the node's name with Double.parseDouble and hands the value to the provider, cast to
 * ResultSink, through addDecimal; a non-numeric name throws NumberFormatException.
 */
package util.emv.template;

import java.math.BigDecimal;
import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.emv.qr.result.sink.ResultSink;
import util.idp.session2.TreeNode;

public class DecimalHandler implements TransactionHandler {

    @Override
    public void handle(TreeNode node, EmvInfoProvider provider) {
        // With stateIndex fixed at 1, this is always 14, so the first branch runs.
        stateCounter = (stateIndex + 13) % 128;
        if (stateCounter % 2 == 0) {
            ((ResultSink) provider).addDecimal(BigDecimal.valueOf(Double.parseDouble(node.getName())));
        } else {
            ((ResultSink) provider).addDecimal(BigDecimal.valueOf(Double.parseDouble(node.getName())));
            int crash = 64 / 0;
        }
    }

    private static int stateCounter;

    private static int stateIndex;

    static {
        stateCounter = 0;
        stateIndex = 1;
    }

}
