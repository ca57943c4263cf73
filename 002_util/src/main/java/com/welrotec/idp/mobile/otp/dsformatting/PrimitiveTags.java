package com.welrotec.idp.mobile.otp.dsformatting;

/**
 * Tags of primitives for facilitating implementation-dependent data traceability.
 */
public final class PrimitiveTags {

    // private constructor
    private PrimitiveTags() {}

    /**
     * tag for 'From account'.
     */
    public static final int INPUT_FROM_ACCOUNT = 90;

    /**
     * tag for 'Currency'.
     */
    public static final int INPUT_CURRENCY = 0x5F2A;

    /**
     * tag for 'Amount (without currency)'.
     */
    public static final int INPUT_AMOUNT = 0x9F03;

    /**
     * tag for 'Amount with currency'.
     */
    public static final int INPUT_AMOUNT_WITH_CURRENCY = 0x9F02;

    /**
     * tag for 'To account'.
     */
    public static final int INPUT_TO_ACCOUNT = 0xDF04;

    /**
     * tag for 'Number of payments'.
     */
    public static final int INPUT_NUMBER_OF_PAYMENTS = 195;

    /**
     * tag for 'IBAN'.
     */
    public static final int INPUT_IBAN = 0xDF18;

    /**
     * tag for 'Bank/Giro'.
     */
    public static final int INPUT_PG_BG = 0xDF06;

    /**
     * tag for 'Date'.
     */
    public static final int INPUT_DATE = 154;

    /**
     * tag for 'Time'.
     */
    public static final int INPUT_TIME = 0xDF14;

    /**
     * tag for 'Not before'.
     */
    public static final int INPUT_NOT_BEFORE = 0xDF15;

    /**
     * tag for 'Buy/Sell'.
     */
    public static final int INPUT_BUY_SELL = 0xDF17;

    /**
     * tag for 'Limit'.
     */
    public static final int INPUT_LIMIT = 0xDF19;

    /**
     * tag for 'Reference number'.
     */
    public static final int INPUT_REFERENCE_NUMBER = 0xDF08;

    /**
     * tag for 'Reference/order number'.
     */
    public static final int INPUT_REF_ORDER_NUMBER = 0xDF07;

    /**
     * tag for 'Quantity'.
     */
    public static final int INPUT_QUANTITY = 0xDF25;

    /**
     * tag for 'ProblemStatement 1'.
     */
    public static final int INPUT_DATA = 0xDF71;

    /**
     * tag for 'ProblemStatement 2'.
     */
    public static final int INPUT_DATA_2 = 0xDF72;

    /**
     * tag for 'ProblemStatement 3'.
     */
    public static final int INPUT_DATA_3 = 0xDF73;

    /**
     * tag for 'ProblemStatement 4'.
     */
    public static final int INPUT_DATA_4 = 0xDF74;

    /**
     * tag for 'ProblemStatement 5'.
     */
    public static final int INPUT_DATA_5 = 0xDF75;

    /**
     * tag for 'ProblemStatement 6'.
     */
    public static final int INPUT_DATA_6 = 0xDF76;

    /**
     * tag for 'ProblemStatement 7'.
     */
    public static final int INPUT_DATA_7 = 0xDF77;

    /**
     * tag for 'ProblemStatement 8'.
     */
    public static final int INPUT_DATA_8 = 0xDF78;

    /**
     * tag for 'ProblemStatement 9'.
     */
    public static final int INPUT_DATA_9 = 0xDF79;

    /**
     * tag for 'ProblemStatement 10'.
     */
    public static final int INPUT_DATA_10 = 0xDF7A;

    /**
     * tag for 'Valid until'.
     */
    public static final int INPUT_VALID_UNTIL = 0xDF40;

    /**
     * tag for 'To date'.
     */
    public static final int INPUT_TO_DATE = 0xDF41;

    /**
     * tag for 'From date'.
     */
    public static final int INPUT_FROM_DATE = 0xDF42;

    /**
     * tag for 'Total amount'.
     */
    public static final int INPUT_TOTAL_AMOUNT = 0xDF39;

    /**
     * tag for 'Due date'.
     */
    public static final int INPUT_DUE_DATE = 0xDF37;

    /**
     * tag for 'Further inputs'.
     */
    public static final int INPUT_FURTHER_INPUTS = 0xDF43;

    /**
     * tag for 'Checksum'.
     */
    public static final int INPUT_CHECKSUM = 0xDF64;

    /**
     * tag for 'units'.
     */
    public static final int INPUT_UNITS = 0xDF21;

    /**
     * tag for 'Login code'.
     */
    public static final int INPUT_LOGIN_CODE = 0xDF38;

    /**
     * tag for 'Account number'.
     */
    public static final int INPUT_ACCOUNT_NUMBER = 0xDF03;

    /**
     * tag for 'User ID'.
     */
    public static final int INPUT_USER_ID = 0xDF20;

    /**
     * tag for 'Phone number'.
     */
    public static final int INPUT_PHONE_NUMBER = 0xDF26;

    /**
     * tag for 'Extra code'.
     */
    public static final int INPUT_EXTRA_CODE = 0xDF24;

    /**
     * tag for 'Identity number'.
     */
    public static final int INPUT_IDENTITY_NUMBER = 0xDF23;

    /**
     * tag for 'Passcode'.
     */
    public static final int INPUT_PASSCODE = 0xDF1C;

    /**
     * tag for 'Challenge'.
     */
    public static final int INPUT_CHALLENGE = 0x9F37;

    /**
     * tag for 'Message: Payment'.
     */
    public static final int MESSAGE_PAYMENT = 0xBF1A;

    /**
     * tag for 'Message: New/Edit Bank/Post Giro'.
     */
    public static final int MESSAGE_NEW_PG_BG = 0xBF14;

    /**
     * tag for 'Message: New/Edit beneficiary'.
     */
    public static final int MESSAGE_NEW_BENEFICIARY = 0xBF18;

    /**
     * tag for 'Message: Assign to customer'.
     */
    public static final int MESSAGE_CONFIRM_ASSIGNMENT = 0xBF1E;

    /**
     * tag for 'Message: Confirm agreement'.
     */
    public static final int MESSAGE_CONFIRM_AGREEMENT = 0xBF16;

    /**
     * tag for 'Message: Buy/Sell shares'.
     */
    public static final int MESSAGE_BUY_SELL_SHARES = 0xBF12;

    /**
     * tag for 'Message: Create Bank/Post Giro payment'.
     */
    public static final int MESSAGE_PG_BG_PAYMENT = 0xBF17;

    /**
     * tag for 'Message: Login / request'.
     */
    public static final int MESSAGE_LOGIN = 0xBF19;

    /**
     * tag for 'Message: Change phone number'.
     */
    public static final int MESSAGE_NEW_PHONE_NUMBER = 0xBF13;

    /**
     * tag for 'Message: International payment'.
     */
    public static final int MESSAGE_INTERNATIONAL_PAYMENT = 0xBF11;

    /**
     * tag for 'Message: Protect file'.
     */
    public static final int MESSAGE_CONFIRM_PROTECT_FILE = 0xBF15;

    /**
     * tag for 'Message: Confirm address change'.
     */
    public static final int MESSAGE_CONFIRM_ADDRESS_CHANGE = 0xBF1F;

    /**
     * tag for 'Message: Transfer funds'.
     */
    public static final int MESSAGE_TRANSFER = 0xBF1B;

    /**
     * tag for 'Message: Sign Data'.
     */
    public static final int MESSAGE_SIGNING = 0xBF1C;

    /**
     * tag for 'Message: Authenticate'.
     */
    public static final int MESSAGE_AUTHENTICATE = 0xBF1D;

    /**
     * tag for 'Free text'.
     */
    public static final int FREE_TEXT = 0xE0;

    /** tag for 'Hidden text'. */
    public static final int HIDDEN_TEXT = 0xE1;
}
