/*
 * Builds a GUI template from a node whose children are its fields. The node must have a children
 * map and a TEMPLATE_ID child. Each child then becomes a DataEntry in a data set of the node's
 * type, and GuiTemplate wraps the result. CollectionHandler calls this for nested template
 * children.
 */
package util.emv.template;

import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;

import java.util.Iterator;

import util.emv.core.template.DataEntry;
import util.emv.core.template.DataSetBuilder;
import util.emv.core.template.GuiTemplate;
import util.messages.DataException;
import util.emv.qr.errors.MissingTagException;
import util.emv.core.check.BaseException;
import util.idp.session2.TreeNode;
import util.emv.qr.tags.Tag;

/**
 * Builds GUI templates from parsed data nodes.
 */
public class TemplateBuilder {

    private static long obfuscationKey = 3821662733101665113L;

    public static TemplateWithGui buildTemplate(TreeNode rootDataNode) throws BaseException {
        // A missing children map is reported as a DataException; a map without TEMPLATE_ID gives a
        // MissingTagException that names the node type.
        if (rootDataNode.getChildren() == null) {
            throw new DataException(rootDataNode, transformChars("").intern());
        }
        TreeNode idNode = rootDataNode.getChildren().get(Tag.TEMPLATE_ID.getKey());
        if (idNode == null) {
            throw new MissingTagException(Tag.TEMPLATE_ID, rootDataNode.getType());
        }
        DataSetBuilder.Builder templateBuilder = DataSetBuilder.getInstance().type(rootDataNode.getType());
        Iterator iterator = rootDataNode.getChildren().values().iterator();
        while (iterator.hasNext()) {
            TreeNode entry = (TreeNode) iterator.next();
            // The id child is not singled out: it is added as an entry like every other child.
            templateBuilder.addEntry(new DataEntry(entry.getType(), entry.getName()));
        }
        return GuiTemplate.create(templateBuilder.build());
    }

    // Decodes a string whose first char is the seed for the remaining chars.
    private static String transformChars(String data) {
        char[] dataChars = data.toCharArray();
        char seed = dataChars[0];
        char[] result = new char[dataChars.length - 1];
        for (int i = 1; i < dataChars.length; i++) {
            result[i - 1] = (char) (int) (dataChars[i] ^ i * seed ^ obfuscationKey);
        }
        return new String(result);
    }
}
