/*
 * Read-only view of a DS template: an id, its primitives in order, the domains it allows, a
 * description, and a factory for transaction data bound to it.
 */
package com.welrotec.idp.mobile.otp.dsformatting;

import java.util.EnumSet;
import java.util.List;

/**
 * A DS template: the ordered primitives of a kind of transaction, and the domains it may be
 * used in.
 */
public interface Template {

    /**
     * The domains a signature can be computed for.
     */
    enum DomainType {
        /**
         * A template lists the subset of these it supports in getDomains, and
         * GpfDsDevice.getDynamicSignature takes exactly one per call.
         */
        LOGIN,
        SIGN,
        BUY,
        CONNECTED,
        SWYS,
        ANYWHERE,
        EMV_AID_ANY,
        DDA
    }

    /**
     * @return the id of the template.
     */
    int getId();

    /**
     * @return the primitives of the template, in order.
     */
    List<Primitive> getPrimitives();

    /**
     * @return the domains the template may be used in.
     */
    EnumSet<DomainType> getDomains();

    /**
     * @return new, empty transaction data for this template.
     */
    DsTransactionData createTransactionData();

    /**
     * @return a description of the template.
     */
    String getDescription();
}
