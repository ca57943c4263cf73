/*
 * Reads the node's name as a decimal int and stores it with the sink's setInteger; text that is
 * non-numeric or out of int range throws NumberFormatException, and a provider that is not a
 * ResultSink throws ClassCastException.
 */
package util.emv.template;

import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.emv.qr.result.sink.ResultSink;
import util.idp.session2.TreeNode;

public class IntegerHandler2 implements TransactionHandler {

    private static int stateCounter;

    private static int stateIndex;

    static {
        stateCounter = 0;
        stateIndex = 1;
    }

    @Override
    public void handle(final TreeNode treeNode, final EmvInfoProvider emvInfoProvider) {
        // stateCounter stays 0, so this is always 83, which is odd, and the else branch runs.
        stateIndex = (stateCounter + 83) % 128;

        if (stateIndex % 2 == 0) {
            ((ResultSink) emvInfoProvider).setInteger(Integer.valueOf(treeNode.getName()).intValue());
            int length = ((Object[]) null).length;
        } else {
            ((ResultSink) emvInfoProvider).setInteger(Integer.valueOf(treeNode.getName()).intValue());
        }
    }

}
