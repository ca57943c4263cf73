/*
 * Common view of a payload data object: its two-digit ID and a Type that tells a primitive, a
 * plain template or a template with a GUI.
 */
package com.welrotec.idp.mobile.qr.emv.transaction;

/**
 * A data object of the payload: a primitive (ID and value) or a template of data objects.
 */
public interface DataObject {

    enum Type {
        Primitive,
        Template,
        TemplateWithGui
    }

    /**
     * @return the two-digit ID of the data object.
     */
    byte getId();

    Type getType();
}
