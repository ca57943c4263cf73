/*
 * Contract for a check on a single tree node, which signals rejection by throwing a CodedException
 * instead of returning a result.
 */
package util.a.y.factory;

import util.cache.check.CodedException;
import util.idp.session2.TreeNode;

public interface Validator{
    void validate(TreeNode node)throws CodedException;
}
