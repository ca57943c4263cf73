/*
 * Creates the DS formatting device with the templates and primitives of a TemplateLoader, and
 * creates transaction data that is tied to no template.
 */
package com.welrotec.idp.mobile.otp.dsformatting;

import util.dsformatting.DsFormatter;
import util.dsformatting.TemplateLoader;
import util.dsformatting.TransactionDataBuilder;

/**
 * Creates the objects of the DS formatting: the formatting device with the built-in templates and
 * primitives, and transaction data.
 */
public class DsFormattingFactory {

    DsFormattingFactory() {
    }

    /**
     * @return the DS formatting device holding the built-in templates and primitives.
     */
    public DsFormattingDevice createDsFormattingDevice() {
        // Every call builds a new loader and a new device.
        TemplateLoader loader = new TemplateLoader();
        return new DsFormatter(loader.getTemplates(), loader.getPrimitives());
    }

    /**
     * @return new, empty transaction data that follows no template.
     */
    public DsTransactionData createDsTransactionData() {
        // The null argument is what leaves the data without a template.
        // Template.createTransactionData gives data bound to a template instead.
        return new TransactionDataBuilder(null);
    }
}
