/*
 * Turns a node with children into a TemplateWithGui through TemplateBuilder.buildTemplate and sets
 * it on the provider as a ResultSink. A node whose children are null is rejected with a
 * DataException, and its message comes from decodeName, which XORs each char with a position-based
 * term and decodeKey.
 */
package util.emv.template;

import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;
import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.cache.check.CodedException;
import util.messages.DataException;
import util.emv.qr.result.sink.ResultSink;
import util.idp.session2.TreeNode;

public class TemplateHandler implements TransactionHandler {

    @Override
    public void handle(final TreeNode treeNode, final EmvInfoProvider emvInfoProvider) throws CodedException {
        stateIndex = (stateCounter + 119) % 128;
        // The check comes before building, so buildTemplate is not reached from here with a null
        // child list.
        if (treeNode.getChildren() == null) {
            throw new DataException(treeNode, decodeName("").intern());
        }
        final TemplateWithGui tempGUI = TemplateBuilder.buildTemplate(treeNode);

        ((ResultSink) emvInfoProvider).setTemplate(tempGUI);
        stateCounter = (stateIndex + 69) % 128;
    }

    private static int stateCounter;
    private static int stateIndex;
    /**
     * Only the low 16 bits of this key affect the result, because each XOR result is narrowed to
     * char.
     */
    private static long decodeKey;

    static {
        stateCounter = 0;
        stateIndex = 1;
        decodeKey = 1791787767389358423L;
    }

    // Decodes an obfuscated string constant; the first char seeds the XOR stream.
    private static String decodeName(String encoded) {
        Object source = encoded;
        if (encoded != null) {
            stateIndex = (stateCounter + 35) % 128;
            if (stateIndex % 2 == 0) {
                source = encoded.toCharArray();
                int length = ((Object[]) null).length;
            }
            source = encoded.toCharArray();
        }
        final char[] input = (char[]) source;
        final char seed = input[0];

        // The output is one char shorter than the input: a 5-char input yields 4 chars, with input
        // positions 1 to 4 filling output 0 to 3.
        final char[] output = new char[input.length - 1];
        int index = 1;
        stateCounter = (stateIndex + 27) % 128;
        while (index < input.length) {
            stateCounter = (stateIndex + 67) % 128;
            // stateIndex is only ever set to an even stateCounter plus an odd number, so it stays
            // odd and this value is even. The else branch therefore runs for every index, and
            // output char i-1 is input char i XOR (i times seed) XOR decodeKey.
            if (stateCounter % 2 != 0) {
                output[index + 0] = (char) (int) ((input[index] | index * seed) - decodeKey);
                index += 17;
            } else {
                output[index - 1] = (char) (int) (input[index] ^ index * seed ^ decodeKey);
                index++;
            }
        }
        return new String(output);
    }
}
