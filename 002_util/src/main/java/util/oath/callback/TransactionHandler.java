package util.oath.callback;

import util.idp.sdk.error.DecodingException;
import util.idp.sdk.parser.ParserException;
import util.idp.session2.TreeNode;

public interface TransactionHandler {
    void handle(TreeNode tlvs, EmvInfoProvider callback) throws DecodingException, ParserException;
}
