/*
 * Template data object built through the nested Builder: type sets the ID, addEntry and
 * addTemplate file children under their own IDs, and build returns the same instance. Subclasses
 * wrap a finished set through the copy constructor to mark which template it is.
 */
package util.emv.core.template;

import com.welrotec.idp.mobile.qr.emv.transaction.DataObject;
import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A template: its ID ({@code position}), its primitive data objects and its nested templates,
 * each keyed by ID.
 */
public class DataSetBuilder implements DataObject {

    protected byte position;
    /**
     * The TreeMap keeps children in ascending ID order; a second child with the same ID replaces
     * the first.
     */
    protected SortedMap<Byte, DataEntry> dataObjects = new TreeMap<>();
    protected SortedMap<Byte, TemplateWithGui> templates = new TreeMap<>();

    protected DataSetBuilder() {
    }

    protected DataSetBuilder(DataSetBuilder source) {
        this.position = source.position;
        // Shares the source's maps instead of copying them, so a change made through either object
        // shows in both.
        this.dataObjects = source.dataObjects;
        this.templates = source.templates;
    }

    public static Builder getInstance() {
        return new Builder();
    }

    @Override
    public byte getId() {
        return position;
    }

    @Override
    public Type getType() {
        return Type.Template;
    }

    public DataEntry getDataObject(byte id) {
        return dataObjects.get(id);
    }

    public TemplateWithGui getTemplate(byte id) {
        return templates.get(id);
    }

    public static class Builder {

        private final DataSetBuilder set = new DataSetBuilder();

        public Builder type(byte id) {
            set.position = id;
            return this;
        }

        public Builder addEntry(DataEntry entry) {
            set.dataObjects.put(entry.getId(), entry);
            return this;
        }

        public Builder addTemplate(TemplateWithGui template) {
            set.templates.put(template.getId(), template);
            return this;
        }

        public DataSetBuilder build() {
            // Returns the builder's own instance, so calls made on the builder after build still
            // change the built set.
            return set;
        }
    }
}
