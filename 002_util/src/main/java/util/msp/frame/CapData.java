/*
 * Adds CAP-specific getters to SigningData, each looking up the shared field list by tag through
 * MspFrameParser2. Challenge, amount and currency each return a single field, and the data to sign
 * returns every DF71 field as a list.
 */
package util.msp.frame;

import com.welrotec.idp.mobile.msp.MspBaseAlgorithm;
import com.welrotec.idp.mobile.msp.MspCapData;
import com.welrotec.idp.mobile.msp.MspField;

import java.util.List;

/**
 * MSP data of a CAP signing request: its fields are picked by their EMV tags.
 */
class CapData extends SigningData implements MspCapData {

    /** EMV tag of the unpredictable number (challenge). */
    static final int TAG_CHALLENGE = 0x9F37;
    /** EMV tag of the amount. */
    static final int TAG_AMOUNT = 0x9F02;
    /** EMV tag of the transaction currency code. */
    static final int TAG_CURRENCY = 0x5F2A;
    /** Tag of each data field to sign (mode 2 TDS). */
    static final int TAG_DATA = 0xDF71;

    CapData(MspBaseAlgorithm baseAlgo, int mode, byte svcId, String appName, long timeStamp,
            List<MspField> fields, int version, int typeByte) {
        super(baseAlgo, mode, svcId, fields);
    }

    @Override
    public MspField getCapChallenge() {
        return MspFrameParser2.findField(fields, TAG_CHALLENGE);
    }

    @Override
    public MspField getCapAmount() {
        return MspFrameParser2.findField(fields, TAG_AMOUNT);
    }

    @Override
    public MspField getCapCurrency() {
        return MspFrameParser2.findField(fields, TAG_CURRENCY);
    }

    @Override
    public List<MspField> getCapData() {
        // Returns a list because more than one field may carry TAG_DATA, one per value to sign.
        return MspFrameParser2.filterFields(fields, TAG_DATA);
    }
}
