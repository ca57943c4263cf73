package com.welrotec.idp.mobile.otp.dsformatting;

/**
 * A primitive of a DS template: one item of the transaction data, identified by its tag.
 */
public interface Primitive {

    /**
     * The kinds of primitives.
     */
    enum PrimitiveType {
        /** Input dialog accepting digits. */
        ID,
        /** Numeric input dialog. */
        NID,
        /** Decimal input dialog (two fraction digits). */
        DID,
        /** Message dialog. */
        MD,
        /** Information message dialog. */
        IMD,
        /** Free text. */
        E0
    }

    /**
     * @return the tag of the primitive.
     */
    int getTag();

    /**
     * @return the name of the primitive.
     */
    String getName();

    /**
     * @return a description of the primitive.
     */
    String getDescription();

    /**
     * @return the kind of the primitive.
     */
    PrimitiveType getType();
}
