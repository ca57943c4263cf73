/*
 * A field's value comes as a SecureString, and isComplete marks a field that was sent with an
 * empty value as INCOMPLETE.
 */
package com.welrotec.idp.mobile.msp;

import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * A field of MSP data.
 */
public interface MspField {

    /**
     * Whether a field holds a value.
     */
    enum FieldCompleteness {
        COMPLETE,
        INCOMPLETE
    }

    /**
     * @return the value of the field.
     */
    SecureString getValue();

    /**
     * @return {@link FieldCompleteness#INCOMPLETE} if the field came with an empty value.
     */
    FieldCompleteness isComplete();
}
