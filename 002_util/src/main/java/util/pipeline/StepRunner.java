/*
 * Reads the node under the root tag code and compares its name with two expected values to choose
 * between two pairings of checks on the first and last tags. Each pairing requires one tag to be
 * covered and the other not to overlap. When the root node is absent or its name matches neither
 * value, both tags are only checked for not overlapping. The static fields and decodeString
 * produce the expected values.
 */
package util.pipeline;

import java.util.SortedMap;
import util.cache.check.CodedException;
import util.cache.check.RecordIndex;
import util.field.schema.ErrorInfo;
import util.idp.session2.TreeNode;

/**
 * Checks which of two mutually exclusive tags may be present, depending on
 * the value of the root tag.
 */
public class StepRunner implements Step {

    /**
     * Run the step, check the map.
     * @param nodes emv nodes
     * @throws CodedException on error
     */
    @Override
    public void run(final SortedMap<Integer, TreeNode> nodes) throws CodedException {
        TreeNode rootNode = nodes.get(ErrorInfo.ROOT_TAG.getCode());
        if (rootNode != null) {
            String name = rootNode.getName();
            // The expected values are stored encoded; the hash cases stand in for a string switch.
            int choice = -1;
            // Matching on hashCode narrows the candidates, and the equals test then confirms the
            // match. A different name that shares a hash leaves choice at -1.
            switch (name.hashCode()) {
                case 1538:
                    if (name.equals(decodeString((byte) -24, -29, (short) 0, 400189426, -211775143).intern())) {
                        choice = 0;
                    }
                    break;
                case 1539:
                    if (name.equals(decodeString((byte) 3, -29, (short) 0, 400189428, -211775143).intern())) {
                        choice = 1;
                    }
                    break;
                default:
                    break;
            }
            switch (choice) {
                // The first value requires FIRST_TAG to be covered and forbids LAST_TAG from
                // overlapping. The second value reverses the two roles.
                case 0:
                    RecordIndex.checkCovered(nodes, ErrorInfo.FIRST_TAG);
                    RecordIndex.checkNotOverlapping(
                            nodes, ErrorInfo.LAST_TAG);
                    // Returning here skips the fallback checks below, so each tag is checked only
                    // once.
                    return;
                case 1:
                    RecordIndex.checkCovered(nodes, ErrorInfo.LAST_TAG);
                    RecordIndex.checkNotOverlapping(
                            nodes, ErrorInfo.FIRST_TAG);
                    return;
                default:
                    break;
            }
        }
        // Fallback for an absent root node or an unrecognised name: neither tag is required, and
        // both must not overlap.
        RecordIndex.checkNotOverlapping(nodes, ErrorInfo.FIRST_TAG);
        RecordIndex.checkNotOverlapping(nodes, ErrorInfo.LAST_TAG);
    }

    private static int keyBias = 28;
    private static int keyOffset = -400189426;
    private static int charBias = 211775191;
    private static byte[] byteTable = new byte[]{
    };
    /**
     * Read only when byteTable is null.
     */
    private static short[] shortTable;

    /**
     * Builds a string of count chars. The first char comes from charOffset plus charBias, and each
     * later char adds the XOR of keyByte with a table entry plus keyShort. Table entries are read
     * backwards from the end of the run.
     */
    private static String decodeString(byte keyByte,
                                       int inputOffset, short keyShort,
                                       int shortOffset, int charOffset) {
        StringBuilder out = new StringBuilder();
        // With inputOffset -29, count is -29 plus 28, or -1, so the length is read from the table.
        // shortOffset plus keyOffset gives index 0 for the first call and 2 for the second.
        int count = inputOffset + keyBias;
        // A count of -1 means the real length is read from the table.
        boolean lengthFromTable = count == -1;
        if (lengthFromTable) {
            if (byteTable != null) {
                count = (byte) (byteTable[shortOffset + keyOffset] + keyBias);
            } else {
                count = (short) (shortTable[shortOffset + keyOffset] + keyBias);
            }
        }
        // A count of zero or less yields an empty string.
        if (count > 0) {
            // Starts at the last table entry of this run. When the length came from the table, the
            // extra one skips past that length entry.
            int nextIndex = shortOffset + count - 2 + keyOffset + (lengthFromTable ? 1 : 0);
            char last = (char) (charOffset + charBias);
            out.append(last);
            for (int i = 1; i < count; i++) {
                if (byteTable != null) {
                    last += (byte) (byteTable[nextIndex--] + keyShort) ^ keyByte;
                } else {
                    last += (short) (shortTable[nextIndex--] + keyShort) ^ keyByte;
                }
                out.append(last);
            }
        }
        return out.toString();
    }

}
