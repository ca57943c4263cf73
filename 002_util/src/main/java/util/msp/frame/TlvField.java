/*
 * Pairs a tag with its value and reports a field as incomplete exactly when that value is empty.
 */
package util.msp.frame;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.msp.MspField;

import util.device.probe.SecureStringImpl;

/**
 * A field of MSP data as read from its TLV: the tag and the value.
 */
class TlvField implements MspField {

    private final int tag;
    private final SecureStringImpl value;

    TlvField(int tag, SecureStringImpl value) {
        this.tag = tag;
        this.value = value;
    }

    int getTag() {
        return tag;
    }

    @Override
    public SecureString getValue() {
        return value;
    }

    @Override
    public FieldCompleteness isComplete() {
        // A value of length 0 is INCOMPLETE; a value of one character or more is COMPLETE.
        return value.length() == 0 ? FieldCompleteness.INCOMPLETE : FieldCompleteness.COMPLETE;
    }
}
