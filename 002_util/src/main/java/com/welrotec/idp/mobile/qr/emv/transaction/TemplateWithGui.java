/*
 * A data object that also exposes its globally unique identifier as text.
 */
package com.welrotec.idp.mobile.qr.emv.transaction;

/**
 * A template whose first data object (ID "00") is a globally unique identifier.
 */
public interface TemplateWithGui extends DataObject {

    String getGloballyUniqueIdentifier();
}
