/*
 * Routes each tree node to the handler registered for its type. The node's type indexes the tag
 * list read from the components at construction, and that tag's handler receives the same node and
 * provider. An empty slot throws FormattedException2, and a tag without a handler throws
 * ErrorResponseException; both carry the type.
 */
package util.emv.template;

import java.util.List;
import util.oath.callback.EmvInfoProvider;
import util.oath.callback.TransactionHandler;
import util.cache.check.CodedException;
import util.messages.FormattedException2;
import util.emv.qr.EmvComponents;
import util.emv.qr.response.ErrorResponseException;
import util.field.schema.EmvTag;
import util.idp.session2.TreeNode;

public class HandlerDispatcher implements TransactionHandler {

    private final List<EmvTag> handlers;

    public HandlerDispatcher(EmvComponents components) {
        this.handlers = components.listTags();
    }

    @Override
    public void handle(TreeNode node, EmvInfoProvider provider) throws CodedException, ErrorResponseException {
        stateCounter = (stateIndex + 69) % 128;
        // List.get throws IndexOutOfBoundsException for a type outside the list before the null
        // check below is reached.
        EmvTag tag = this.handlers.get(node.getType());

        if (tag == null) {
            throw new FormattedException2(node.getType());
        }

        TransactionHandler handler = tag.getHandler();
        if (handler == null) {
            throw new ErrorResponseException(node.getType());
        }

        handler.handle(node, provider);

        // stateCounter is only ever set from stateIndex plus 69, and stateIndex from stateCounter
        // plus 119, so stateIndex stays odd: from 1 it goes to 61, then 121, then 53.
        stateIndex = (stateCounter + 119) % 128;
        if (stateIndex % 2 == 0) {
            int crash = 28 / 0;
        }
    }

    private static int stateCounter;

    private static int stateIndex;

    static {
        stateCounter = 0;
        stateIndex = 1;
    }

}
