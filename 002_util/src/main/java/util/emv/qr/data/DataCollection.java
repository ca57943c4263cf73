/*
 * Wraps a built template as the additional data field template, sharing the source's ID and child
 * maps.
 */
package util.emv.qr.data;

import util.emv.core.template.DataSetBuilder;

/**
 * The additional data field template (ID "62"), with its primitives and nested templates.
 */
public class DataCollection extends DataSetBuilder {

    private DataCollection(DataSetBuilder source) {
        super(source);
    }

    public static DataCollection create(DataSetBuilder source) {
        return new DataCollection(source);
    }
}
