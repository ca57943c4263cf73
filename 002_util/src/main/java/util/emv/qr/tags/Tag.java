/*
 * Two fixed IDs used by the template checks, each exposing its numeric key through getKey.
 */
package util.emv.qr.tags;

/**
 * IDs with a fixed role inside templates.
 */
public enum Tag {
    /** The globally unique identifier that opens a template. */
    TEMPLATE_ID(0),
    /** From this ID on, the data objects of the additional data field template are templates. */
    FIRST_NESTED_TEMPLATE(50);

    private final int key;

    Tag(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
