/*
 * Names the data objects of a merchant-presented payload, each with the inclusive range of IDs it
 * covers and the name that error messages show. Top-level objects together cover IDs 00 to 99
 * without gaps. Nested objects reuse low IDs inside their own template: the Globally Unique
 * Identifier, the additional data entries 01 to 09 and 50 to 99, the language entries 00 to 02 and
 * Context Specific Data. A range alone therefore does not identify an entry. The aliases at the
 * end give fixed names to the constants that checks spanning several objects rely on.
 */
package util.field.schema;

/**
 * The data objects of the merchant-presented layout: the first and last ID each one covers
 * ({@code code}, {@code reason}) and its name ({@code source}), as error messages report them.
 */
public enum ErrorInfo {
    ERROR_01(0, 0, "Payload Format Indicator"),
    ERROR_02(1, 1, "Point of Initiation Method"),
    /**
     * Covers IDs 02 to 25; ERROR_04 continues directly at 26.
     */
    ERROR_03(2, 25, "Merchant Account Information"),
    ERROR_04(26, 51, "Merchant Account Information Template"),
    /**
     * Nested ID 00 inside a merchant account information template, not the top-level ID 00 of
     * ERROR_01.
     */
    ERROR_05(0, 0, "Globally Unique Identifier"),
    /**
     * Declared out of numeric order, so ordinal() and values() do not follow the number in the
     * constant name; never derive one from the other.
     */
    ERROR_36(1, 99, "Payment Network Specific"),
    ERROR_06(52, 52, "Merchant Category Code"),
    ERROR_07(53, 53, "Transaction Currency"),
    /**
     * First of the entries nested in the additional data field template (ID 62), whose own IDs
     * restart at 01.
     */
    ERROR_08(54, 54, "Transaction Amount"),
    ERROR_09(55, 55, "Tip or Convenience Indicator"),
    ERROR_10(56, 56, "Value of Convenience Fee Fixed"),
    ERROR_11(57, 57, "Value of Convenience Fee Percentage"),
    ERROR_12(58, 58, "Country Code"),
    ERROR_13(59, 59, "Merchant Name"),
    ERROR_14(60, 60, "Merchant City"),
    ERROR_15(61, 61, "Postal Code"),
    ERROR_16(62, 62, "Additional Data Field Template"),
    /**
     * Covers IDs 50 to 99 inside the additional data field template, after the fixed entries 01 to
     * 09.
     */
    ERROR_17(1, 1, "Bill Number"),
    ERROR_18(2, 2, "Mobile Number"),
    ERROR_19(3, 3, "Store Label"),
    ERROR_20(4, 4, "Loyalty Number"),
    ERROR_21(5, 5, "Reference Label"),
    ERROR_22(6, 6, "Customer Label"),
    ERROR_23(7, 7, "Terminal Label"),
    ERROR_24(8, 8, "Purpose of Transaction"),
    ERROR_25(9, 9, "Additional Consumer Data Request"),
    ERROR_26(50, 99, "Payment System Specific Template"),
    ERROR_27(1, 99, "Payment System Specific"),
    ERROR_28(63, 63, "CRC"),
    /**
     * Template at top-level ID 64; ERROR_30 to ERROR_32 are its nested entries with IDs 00 to 02.
     */
    ERROR_29(64, 64, "Merchant Information - Language Template"),
    ERROR_30(0, 0, "Language Preference"),
    ERROR_31(1, 1, "Merchant Name - Alternate Language"),
    ERROR_32(2, 2, "Merchant City - Alternate Language"),
    /**
     * With ERROR_34 (80 to 99) this closes the top-level ranges, so every ID from 00 to 99 falls
     * in exactly one top-level object.
     */
    ERROR_33(65, 79, "RFU for EMVCo"),
    ERROR_34(80, 99, "Unreserved Templates"),
    ERROR_35(1, 99, "Context Specific Data");

    public static final ErrorInfo GLOBALLY_UNIQUE_IDENTIFIER = ERROR_05;
    /** At least one merchant account information (IDs 02 to 51) must be present. */
    public static final ErrorInfo RANGE_START = ERROR_03;
    /**
     * The required range runs from RANGE_START.getCode() = 2 to RANGE_END.getReason() = 51.
     */
    public static final ErrorInfo RANGE_END = ERROR_04;
    /** The tip or convenience indicator decides which convenience fee may be present. */
    public static final ErrorInfo ROOT_TAG = ERROR_09;
    /**
     * FIRST_TAG (ID 56, fixed fee) and LAST_TAG (ID 57, percentage fee) are the two fees that
     * ROOT_TAG (ID 55) chooses between.
     */
    public static final ErrorInfo FIRST_TAG = ERROR_10;
    public static final ErrorInfo LAST_TAG = ERROR_11;

    /**
     * First ID covered; for a single-ID object it equals reason, e.g. 52 and 52 for the merchant
     * category code.
     */
    private final int code;
    private final int reason;
    private final String source;

    ErrorInfo(int code, int reason, String source) {
        this.code = code;
        this.reason = reason;
        this.source = source;
    }

    public int getCode() {
        return code;
    }

    public int getReason() {
        return reason;
    }

    public String getSource() {
        return source;
    }
}
