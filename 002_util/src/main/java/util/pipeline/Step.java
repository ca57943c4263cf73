package util.pipeline;

import java.util.SortedMap;
import util.cache.check.CodedException;
import util.idp.session2.TreeNode;

/**
 * A single validation applied to the parsed tag map.
 */
public interface Step {

    /**
     * Run the step, check the map.
     *
     * @param nodes emv nodes
     * @throws CodedException on error
     */
    void run(SortedMap<Integer, TreeNode> nodes) throws CodedException;

}
