/*
 * Maps a tree node's name to one of three tip-or-convenience indicator values on the result sink
 * by comparing it with strings rebuilt by shiftDecode. Any other name raises DataException.
 * shiftDecode rebuilds each string by offsetting its chars, rotating them and optionally reversing
 * them.
 */
package util.emv.template;

import com.welrotec.idp.mobile.qr.emv.transaction.TipOrConvenienceIndicator;

import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.idp.session2.TreeNode;
import util.messages.DataException;
import util.emv.qr.result.sink.ResultSink;

public class TipIndicatorHandler implements TransactionHandler {
    private static int maskswap;

    static {
        maskswap = 37;
    }

    @Override
    public void handle(TreeNode node, EmvInfoProvider provider) throws DataException {
        String name = node.getName();
        // The checks run in order and each call rebuilds its string afresh.
        if (name.equals(shiftDecode(2, 85, 2, "", true).intern())) {
            ((ResultSink) provider).setTipIndicator(TipOrConvenienceIndicator.PROMPT_CONSUMER);
        } else if (name.equals(shiftDecode(1, 86, 2, "", false).intern())) {
            ((ResultSink) provider).setTipIndicator(TipOrConvenienceIndicator.FIXED);
        } else if (name.equals(shiftDecode(2, 86, 2, "", true).intern())) {
            ((ResultSink) provider).setTipIndicator(TipOrConvenienceIndicator.PERCENTAGE);
        } else {
            throw new DataException(node, shiftDecode(34, 129, 47, "", false).intern());
        }
    }

    private static String shiftDecode(int amount, int checksum, int length, String content, boolean leftShift) {
        char[] shiftChars = content != null ? content.toCharArray() : null;
        int mod = checksum;

        // decrypt
        int contentLen = length;
        char[] tmpuncryt = shiftChars;
        char[] out = new char[contentLen];
        for (int i = 0; i < contentLen; i++) {
            // Each output char is the content char plus checksum minus maskswap, truncated to 16
            // bits; for example, checksum 85 with maskswap 37 adds 48.
            out[i] = (char)(mod + tmpuncryt[i]);
            out[i] -= maskswap;
        }

        // shift back
        if (amount > 0) {
            char[] tmp = new char[contentLen];
            int flipped = amount;
            System.arraycopy(out, 0, tmp, 0, contentLen);
            // This rotates left by amount, moving the first amount chars to the end; for example,
            // length 5 with amount 2 turns abcde into cdeab. amount must not exceed length.
            System.arraycopy(tmp, 0, out, contentLen - flipped, flipped);
            System.arraycopy(tmp, flipped, out, 0, contentLen - flipped);
        }

        // optional reverse
        if (leftShift) {
            // When leftShift is set, the rotated chars are reversed end to end.
            tmpuncryt = out;
            out = new char[contentLen];
            for (int i = 0; i < contentLen; i++) {
                out[i] = tmpuncryt[contentLen - i - 1];
            }
        }
        return new String(out);
    }
}
