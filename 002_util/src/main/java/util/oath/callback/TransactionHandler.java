/*
 * Declares one handler that receives a TreeNode with an EmvInfoProvider and may fail with
 * CodedException.
 */
package util.oath.callback;

import util.cache.check.CodedException;
import util.idp.session2.TreeNode;

public interface TransactionHandler {
    void handle(TreeNode tlvs, EmvInfoProvider callback) throws CodedException;
}
