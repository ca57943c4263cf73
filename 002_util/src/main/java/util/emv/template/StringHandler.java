/*
 * Adds the node's name unchanged as a string to the provider, which is cast to ResultSink.
 */
package util.emv.template;

import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.emv.qr.result.sink.ResultSink;
import util.idp.session2.TreeNode;

public class StringHandler implements TransactionHandler {

    @Override
    public void handle(TreeNode node, EmvInfoProvider provider) {
        // stateCounter is never changed from 0, so this is always 93, which is odd, and the else
        // branch runs.
        stateIndex = (stateCounter + 93) % 128;
        if (stateIndex % 2 == 0) {
            ((ResultSink) provider).addString(node.getName());
            ((Object) null).hashCode();
        } else {
            ((ResultSink) provider).addString(node.getName());
        }
    }

    private static int stateCounter;

    private static int stateIndex;

    static {
        stateCounter = 0;
        stateIndex = 1;
    }

}
