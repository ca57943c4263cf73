/*
 * Turns a DataSetBuilder into a TemplateWithGui by taking over its position and data-object map.
 * The data object under tag 0 must be present; it supplies the globally unique identifier.
 */
package util.emv.core.template;

import com.welrotec.idp.mobile.qr.emv.transaction.DataObject;
import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;
import util.field.schema.ErrorInfo;
import util.messages.CodedException;

public class GuiTemplate extends DataSetBuilder implements TemplateWithGui {

    private GuiTemplate() {
    }

    public static GuiTemplate create(DataSetBuilder dataSetBuilder) throws CodedException {
        GuiTemplate g = new GuiTemplate();
        g.position = dataSetBuilder.position;
        g.dataObjects = dataSetBuilder.dataObjects;
        // The map reference is shared with the source builder. If tag 0 is absent, the error
        // reports the builder's position.
        if(!g.dataObjects.containsKey((byte)0)){
            throw new CodedException(ErrorInfo.GLOBALLY_UNIQUE_IDENTIFIER, g.position);
        }
        return g;
    }

    @Override
    public DataObject.Type getType() {
        return DataObject.Type.TemplateWithGui;
    }

    @Override
    public String getGloballyUniqueIdentifier() {
        // For instances made by create, tag 0 was present when the check ran.
        return this.getDataObject((byte)0).getValue();
    }
}
