package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * A primitive holding text.
 */
public interface TextPrimitive extends Primitive {

    /**
     * The encodings of the text.
     */
    enum TextFormat {
        /** ISO-8859-15 text. */
        ISO_8859_15
    }

    /**
     * @return the encoding of the text.
     */
    TextFormat getTextFormat();

    /**
     * Checks a text value.
     *
     * @param data the value.
     * @throws DsDataFormatException if the value does not meet the primitive's format.
     */
    void assertInputData(SecureString data);
}
