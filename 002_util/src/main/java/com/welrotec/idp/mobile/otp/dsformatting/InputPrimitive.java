package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * A primitive whose value the user enters.
 */
public interface InputPrimitive extends Primitive {

    /**
     * The formats of the entered value.
     */
    enum InputFormat {
        /** Digits only. */
        DIGIT,
        /** A decimal number with two fraction digits. */
        DECIMAL_TWO_FRACTION_DIGITS
    }

    /**
     * @return the format of the entered value.
     */
    InputFormat getInputFormat();

    /**
     * Checks an entered value.
     *
     * @param data the value.
     * @throws DsDataFormatException if the value does not meet the primitive's format.
     */
    void assertInputData(SecureString data);
}
