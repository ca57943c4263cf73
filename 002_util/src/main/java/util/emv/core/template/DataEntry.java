/*
 * Immutable primitive data object: an ID byte and a string value, whose type is always Primitive.
 */
package util.emv.core.template;

import com.welrotec.idp.mobile.qr.emv.transaction.DataObject;

/**
 * A primitive data object: its ID and its value.
 */
public class DataEntry implements DataObject {

    private final byte id;
    private final String value;

    /**
     * Runs no checks, so the value may be null.
     */
    public DataEntry(byte id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Type getType() {
        return Type.Primitive;
    }

    public String getValue() {
        return value;
    }
}
