/*
 * Mutable result of one decode: each handler calls the setter for its data object, and the sink
 * itself is returned as the transaction info. Optional fields stay null until set and are read
 * back through OptionalDO.ofNullable. List fields only grow and are exposed as read-only views.
 * Several setter names differ from the field they fill, so the target is noted at each one.
 */
package util.emv.qr.result.sink;

import com.welrotec.idp.mobile.qr.emv.EmvTransactionInfo;
import com.welrotec.idp.mobile.qr.emv.OptionalDO;
import com.welrotec.idp.mobile.qr.emv.transaction.DataObject;
import com.welrotec.idp.mobile.qr.emv.transaction.PointOfInitiationMethod;
import com.welrotec.idp.mobile.qr.emv.transaction.TemplateWithGui;
import com.welrotec.idp.mobile.qr.emv.transaction.TipOrConvenienceIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.emv.core.template.DataEntry;
import util.emv.core.template.DataSetEncoder;
import util.emv.qr.data.DataCollection;
import util.oath.callback.EmvInfoProvider;

/**
 * Collects what the data object handlers find in one payload; one sink per decoded payload.
 */
public class ResultSink implements EmvInfoProvider, EmvTransactionInfo {

    /**
     * Primitive fields stay 0 when their data object was never handled.
     */
    private byte payloadFormatIndicator;
    private PointOfInitiationMethod pointOfInitiation;
    private final List<DataObject> merchantAccountInformation = new ArrayList<>();
    private int merchantCategoryCode;
    private int transactionCurrency;
    private BigDecimal amount;
    private TipOrConvenienceIndicator tipIndicator;
    private BigDecimal convenienceFee;
    private String countryCode;
    private String merchantName;
    private String merchantCity;
    private String postalCode;
    private DataObject additionalData;
    private DataObject languageTemplate;
    private final List<DataObject> rfuForEmvco = new ArrayList<>();
    private final List<TemplateWithGui> unreservedTemplates = new ArrayList<>();

    @Override
    public EmvTransactionInfo getTransactionInfo() {
        // The sink itself is the result, so later calls on the sink still change what was
        // returned.
        return this;
    }

    public void addByte(Byte value) {
        // Unboxes the value, so a null Byte throws NullPointerException; a later call overwrites
        // the earlier value.
        payloadFormatIndicator = value.byteValue();
    }

    public void setPointOfInitiation(PointOfInitiationMethod method) {
        pointOfInitiation = method;
    }

    /**
     * Both addEntry(DataEntry) and addTemplate append to the merchant account list, in call order.
     */
    public void addEntry(DataEntry entry) {
        merchantAccountInformation.add(entry);
    }

    public void addTemplate(DataObject template) {
        merchantAccountInformation.add(template);
    }

    /**
     * Stores the merchant category code.
     */
    public void setCategoryCode(int code) {
        merchantCategoryCode = code;
    }

    /**
     * Stores the transaction currency.
     */
    public void setInteger(int currency) {
        transactionCurrency = currency;
    }

    /**
     * Stores the transaction amount; a later call replaces it.
     */
    public void addAmount(BigDecimal value) {
        amount = value;
    }

    public void setTipIndicator(TipOrConvenienceIndicator indicator) {
        tipIndicator = indicator;
    }

    /**
     * Stores the convenience fee value.
     */
    public void addDecimal(BigDecimal value) {
        convenienceFee = value;
    }

    /**
     * Stores the country code.
     */
    public void setName(String value) {
        countryCode = value;
    }

    /**
     * Stores the merchant name.
     */
    public void setLabel(String value) {
        merchantName = value;
    }

    /**
     * Stores the merchant city.
     */
    public void setValue(String value) {
        merchantCity = value;
    }

    /**
     * Stores the postal code.
     */
    public void addString(String value) {
        postalCode = value;
    }

    public void addData(DataCollection data) {
        additionalData = data;
    }

    public void addEncoded(DataSetEncoder template) {
        languageTemplate = template;
    }

    /**
     * Unlike addEntry(DataEntry), this overload wraps the ID and value in a new entry and appends
     * it to the RFU list.
     */
    public void addEntry(byte id, String value) {
        rfuForEmvco.add(new DataEntry(id, value));
    }

    /**
     * Appends to the unreserved templates; every call adds, and none replaces.
     */
    public void setTemplate(TemplateWithGui template) {
        unreservedTemplates.add(template);
    }

    @Override
    public byte getPayloadFormatIndicator() {
        return payloadFormatIndicator;
    }

    @Override
    public OptionalDO<PointOfInitiationMethod> getPointOfInitiationMethod() {
        // Empty when no handler set the method.
        return OptionalDO.ofNullable(pointOfInitiation);
    }

    @Override
    public List<DataObject> getMerchantAccountInformation() {
        // A read-only view, not a copy, so entries added later appear in it.
        return Collections.unmodifiableList(merchantAccountInformation);
    }

    @Override
    public int getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    @Override
    public int getTransactionCurrency() {
        return transactionCurrency;
    }

    @Override
    public OptionalDO<BigDecimal> getTransactionAmount() {
        return OptionalDO.ofNullable(amount);
    }

    @Override
    public OptionalDO<TipOrConvenienceIndicator> getTipOrConvenienceIndicator() {
        return OptionalDO.ofNullable(tipIndicator);
    }

    @Override
    public OptionalDO<BigDecimal> getValueOfConvenienceFee() {
        return OptionalDO.ofNullable(convenienceFee);
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getMerchantName() {
        return merchantName;
    }

    @Override
    public String getMerchantCity() {
        return merchantCity;
    }

    @Override
    public OptionalDO<String> getPostalCode() {
        return OptionalDO.ofNullable(postalCode);
    }

    @Override
    public OptionalDO<DataObject> getAdditionalDataFieldTemplate() {
        return OptionalDO.ofNullable(additionalData);
    }

    @Override
    public OptionalDO<DataObject> getMerchantInformationLanguageTemplate() {
        return OptionalDO.ofNullable(languageTemplate);
    }

    @Override
    public List<DataObject> getRfuForEmvco() {
        return Collections.unmodifiableList(rfuForEmvco);
    }

    @Override
    public List<TemplateWithGui> getUnreservedTemplates() {
        return Collections.unmodifiableList(unreservedTemplates);
    }
}
