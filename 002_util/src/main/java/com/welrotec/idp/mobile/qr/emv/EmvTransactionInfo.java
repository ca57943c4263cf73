package com.welrotec.idp.mobile.qr.emv;

import com.welrotec.idp.mobile.qr.emv.transaction.DataObject;
import com.welrotec.idp.mobile.qr.emv.transaction.PointOfInitiationMethod;
import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;
import com.welrotec.idp.mobile.qr.emv.transaction.TipOrConvenienceIndicator;

import java.math.BigDecimal;
import java.util.List;

/**
 * The data objects of a decoded merchant-presented payload; optional ones come as {@link OptionalDO}.
 */
public interface EmvTransactionInfo {

    /** ID "00". */
    byte getPayloadFormatIndicator();

    /** ID "01". */
    OptionalDO<PointOfInitiationMethod> getPointOfInitiationMethod();

    /** IDs "02" to "51": primitives and templates with a globally unique identifier. */
    List<DataObject> getMerchantAccountInformation();

    /** ID "52". */
    int getMerchantCategoryCode();

    /** ID "53", ISO 4217 numeric. */
    int getTransactionCurrency();

    /** ID "54". */
    OptionalDO<BigDecimal> getTransactionAmount();

    /** ID "55". */
    OptionalDO<TipOrConvenienceIndicator> getTipOrConvenienceIndicator();

    /** ID "56" (fixed) or "57" (percentage), as the tip or convenience indicator says. */
    OptionalDO<BigDecimal> getValueOfConvenienceFee();

    /** ID "58". */
    String getCountryCode();

    /** ID "59". */
    String getMerchantName();

    /** ID "60". */
    String getMerchantCity();

    /** ID "61". */
    OptionalDO<String> getPostalCode();

    /** ID "62". */
    OptionalDO<DataObject> getAdditionalDataFieldTemplate();

    /** ID "64". */
    OptionalDO<DataObject> getMerchantInformationLanguageTemplate();

    /** IDs "65" to "79". */
    List<DataObject> getRfuForEmvco();

    /** IDs "80" to "99". */
    List<TemplateWithGui> getUnreservedTemplates();
}
