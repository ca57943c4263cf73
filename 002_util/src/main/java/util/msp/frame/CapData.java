package util.msp.frame;

import com.welrotec.idp.mobile.msp.MspBaseAlgorithm;
import com.welrotec.idp.mobile.msp.MspCapData;
import com.welrotec.idp.mobile.msp.MspField;

import java.util.List;

/**
 * MSP data of a CAP signing request: its fields are picked by their EMV tags.
 */
class CapData implements MspCapData {

    /** EMV tag of the unpredictable number (challenge). */
    static final int TAG_CHALLENGE = 0x9F37;
    /** EMV tag of the amount. */
    static final int TAG_AMOUNT = 0x9F02;
    /** EMV tag of the transaction currency code. */
    static final int TAG_CURRENCY = 0x5F2A;
    /** Tag of each data field to sign (mode 2 TDS). */
    static final int TAG_DATA = 0xDF71;

    private final MspBaseAlgorithm baseAlgo;
    private final int mode;
    private final int userTokenId;
    private final List<MspField> fields;

    /**
     * @param svcId    the service byte of the data element: the user token ID of the signing token.
     * @param appName  the application name of the data element (not kept).
     * @param timeStamp the time stamp of the data element (not kept).
     * @param version  the version of the data element (not kept).
     * @param typeByte the type byte, whose nibbles gave baseAlgo and mode (not kept).
     */
    CapData(MspBaseAlgorithm baseAlgo, int mode, byte svcId, String appName, long timeStamp,
            List<MspField> fields, int version, int typeByte) {
        this.baseAlgo = baseAlgo;
        this.mode = mode;
        this.userTokenId = svcId & 0xFF;
        this.fields = fields;
    }

    @Override
    public MspBaseAlgorithm getBaseAlgo() {
        return baseAlgo;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public int getUserTokenId() {
        return userTokenId;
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
        return MspFrameParser2.filterFields(fields, TAG_DATA);
    }
}
