/*
 * Wraps a built template as the language template, sharing the source's ID and child maps.
 */
package util.emv.core.template;

/**
 * The merchant information language template (ID "64").
 */
public class DataSetEncoder extends DataSetBuilder {

    private DataSetEncoder(DataSetBuilder source) {
        super(source);
    }

    public static DataSetEncoder encode(DataSetBuilder source) {
        return new DataSetEncoder(source);
    }
}
