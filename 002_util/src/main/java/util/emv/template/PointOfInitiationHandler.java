/*
 * Maps a node's name to a point-of-initiation method and sets it on the provider as a ResultSink.
 * The name is compared with two constants built by decodeText: the first gives STATIC and the
 * second DYNAMIC. Any other name throws DataException with a message that decodeText also builds
 * from its arguments and the shared decodeShift.
 */
package util.emv.template;

import com.welrotec.idp.mobile.qr.emv.transaction.PointOfInitiationMethod;
import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.messages.DataException;
import util.emv.qr.result.sink.ResultSink;
import util.idp.session2.TreeNode;

public class PointOfInitiationHandler implements TransactionHandler {

    @Override
    public void handle(TreeNode node, EmvInfoProvider provider) throws DataException {
        stateIndex = (stateCounter + 79) % 128;

        String name = node.getName();
        int method = -1;
        // Switching on hashCode only narrows the candidates, and equals below confirms the match,
        // because different strings can share a hash code; a failed equals leaves method at -1.
        switch (name.hashCode()) {
        case 1568:
            if (name.equals(decodeText(1, 117, 2, "", false).intern())) {
                stateIndex = (stateCounter + 69) % 128;
                method = 0;
                stateCounter = (stateIndex + 49) % 128;
            }
            break;
        case 1569:
            if (name.equals(decodeText(2, 117, 2, "", true).intern())) {
                stateIndex = (stateCounter + 3) % 128;
                method = 1;
                stateCounter = (stateIndex + 9) % 128;
            }
            break;
        default:
            break;
        }

        // method is still -1 unless one equals test passed, and that value sends control to the
        // default case, which throws.
        switch (method) {
        case 0:
            ((ResultSink) provider).setPointOfInitiation(PointOfInitiationMethod.STATIC);
            stateCounter = (stateIndex + 47) % 128;
            break;
        case 1:
            ((ResultSink) provider).setPointOfInitiation(PointOfInitiationMethod.DYNAMIC);
            stateCounter = (stateIndex + 5) % 128;
            break;
        default:
            throw new DataException(node, decodeText(27, 163, 40, "", false).intern());
        }

        stateCounter = (stateIndex + 35) % 128;
    }

    private static int stateCounter;
    private static int stateIndex;
    /**
     * Subtracted from every produced char in decodeText and set once, to 68.
     */
    private static int decodeShift;

    static {
        stateCounter = 0;
        stateIndex = 1;
        decodeShift = 68;
    }

    // Decodes an obfuscated string constant: offsets each char, rotates by shift and optionally reverses.
    private static String decodeText(int shift, int offset, int length, String encoded, boolean reverse) {
        stateIndex = (stateCounter + 63) % 128;
        Object source = encoded;
        if (encoded != null) {
            source = encoded.toCharArray();
            stateIndex = (stateCounter + 31) % 128;
        }
        char[] input = (char[]) source;
        char[] output = new char[length];

        // Each char becomes offset plus the input char minus decodeShift, wrapped to 16 bits by
        // the char narrowing; an input value of 10 with offset 117 gives 127 minus 68, which is
        // 59.
        for (int i = 0; i < length; i++) {
            output[i] = (char) (offset + input[i]);
            output[i] -= decodeShift;
        }

        // Rotates left by shift, so with length 4 and shift 1, abcd becomes bcda; arraycopy throws
        // if shift exceeds length.
        if (shift > 0) {
            stateCounter = (stateIndex + 43) % 128;
            char[] copy = new char[length];
            System.arraycopy(output, 0, copy, 0, length);
            System.arraycopy(copy, 0, output, length - shift, shift);
            System.arraycopy(copy, shift, output, 0, length - shift);
        }

        // Reversal happens after rotation, so bcda from the example above ends as adcb.
        if (reverse) {
            stateIndex = (stateCounter + 121) % 128;
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = output[length - i - 1];
            }
            output = reversed;
        }
        return new String(output);
    }
}
