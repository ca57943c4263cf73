package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.MessageDialogPrimitive;

import java.util.List;

import util.device.probe.SecureStringImpl;

/**
 * Holds the whole transaction data, for which CAP parameters (DS) will be computed. Implementation
 * is up to the specific concrete TOKEN supplement.
 */
public interface DsTransactionData {
    /**
     * Gets the template associated with the transaction data. If data will be computed - it is
     * guaranteed that this template will be used for computation
     *
     * @return template, that will be used for one-time-password computation
     */
    Template getTemplate();

    /**
     * Adds an already prepared primitive value.
     *
     * @param value primitive value to be added
     * @return this object for fluent interface usage
     */
    DsTransactionData add(PrimitiveValue value);

    /**
     * Adds input primitive which is editable by user - e.g. 'amount field'.
     *
     * @param primitive input primitive
     * @param value input primitive value
     * @return this object for fluent interface usage
     */
    DsTransactionData add(InputPrimitive primitive, SecureString value);

    /**
     * Adds text primitive which is non editable by user - label, number of payment fields.
     *
     * @param primitive text primitive
     * @param value text primitive value
     * @return this object for fluent interface usage
     */
    DsTransactionData add(TextPrimitive primitive, SecureString value);

    /**
     * Adds message dialog primitive.
     *
     * @param primitive message dialog primitive
     * @return this object for fluent interface usage
     */
    DsTransactionData add(MessageDialogPrimitive primitive);

    /**
     * Gets list of data, that were added to this object.
     *
     * @return list of data represented as PrimitiveValue objects
     */
    List<PrimitiveValue> getEntries();

    /**
     * Class containing information on transaction primitive.
     */
    class PrimitiveValue {
        private Primitive primitive;
        private SecureString value;

        /**
         * Constructor with 'input type' primitive.
         * @param primitive input primitive
         * @param value input primitive value
         */
        public PrimitiveValue(InputPrimitive primitive, SecureString value) {
            this.primitive = primitive;
            this.value = value;
        }

        /**
         * Constructor with 'text type' primitive.
         * @param primitive text primitive
         * @param value text primitive value
         */
        public PrimitiveValue(TextPrimitive primitive, SecureString value) {
            this.primitive = primitive;
            this.value = value;
        }

        /**
         * Constructor with 'message dialog type' primitive; its value is empty.
         * @param primitive message dialog primitive
         */
        public PrimitiveValue(MessageDialogPrimitive primitive) {
            this.primitive = primitive;
            this.value = new SecureStringImpl("");
        }

        /**
         * Gets primitive.
         * @return constructed primitive object
         */
        public Primitive getPrimitive() {
            return primitive;
        }

        /**
         * Gets primitive text.
         * @return constructed primitive text object
         */
        public SecureString getValue() {
            return value;
        }
    }
}
