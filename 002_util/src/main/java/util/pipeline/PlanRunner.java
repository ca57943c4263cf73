/*
 * Walks the tag list from the EmvComponents given at construction and throws a WrappedException
 * for the first required tag whose node is absent from the map. Each map is read by the tag's list
 * position. Where a present node has children, the same check recurses on those children with the
 * tag's sub-tag list.
 */
package util.pipeline;

import java.util.List;
import java.util.SortedMap;
import util.cache.check.CodedException;
import util.messages.WrappedException;
import util.emv.qr.EmvComponents;
import util.field.schema.EmvTag;
import util.idp.session2.TreeNode;

/**
 * Checks that every required tag is present, descending into sub-tags.
 */
public class PlanRunner implements Step {

    /**
     * Initialize planner.
     *
     * @param newComponents emv
     */
    public PlanRunner(final EmvComponents newComponents) {
        components = newComponents;
    }

    @Override
    public void run(final SortedMap<Integer, TreeNode> nodes) throws CodedException {
        runSteps(nodes, components.listTags());
    }

    private final EmvComponents components;

    private void runSteps(final SortedMap<Integer, TreeNode> nodes,
                          final List<EmvTag> tags) throws CodedException {
        // Optional tags are skipped whether present or not. The walk stops at the first missing
        // required tag.
        for (int i = 0; i < tags.size(); i++) {
            EmvTag tag = tags.get(i);
            if (!tag.isRequired()) {
                continue;
            }
            // The key is the index i in the tag list, not a code read from the tag.
            TreeNode node = nodes.get(i);
            if (node == null) {
                throw new WrappedException(tag);
            }
            // A node without children ends the descent, even if its tag declares sub-tags.
            if (node.getChildren() != null) {
                runSteps(node.getChildren(), tag.getSubTags());
            }
        }
    }

}
