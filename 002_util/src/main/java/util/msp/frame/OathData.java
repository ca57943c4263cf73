package util.msp.frame;

import com.welrotec.idp.mobile.msp.MspBaseAlgorithm;
import com.welrotec.idp.mobile.msp.MspField;
import com.welrotec.idp.mobile.msp.MspOathData;

import java.util.List;

/**
 * MSP data of an OATH signing request: its fields are picked by their tags.
 */
class OathData implements MspOathData {

    /** Tag of the OCRA server challenge (the challenge tag, as for CAP). */
    static final int TAG_OCRA_SERVER_CHALLENGE = 0x9F37;
    /** Tag of the OCRA client challenge. */
    static final int TAG_OCRA_CLIENT_CHALLENGE = 0xDF51;
    /** Tag of the OCRA password hash. */
    static final int TAG_OCRA_PASSWORD_HASH = 0xDF52;
    /** Tag of the OCRA session information. */
    static final int TAG_OCRA_SESSION = 0xDF53;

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
    OathData(MspBaseAlgorithm baseAlgo, int mode, byte svcId, String appName, long timeStamp,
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
    public MspField getOcraServerChallenge() {
        return MspFrameParser2.findField(fields, TAG_OCRA_SERVER_CHALLENGE);
    }

    @Override
    public MspField getOcraClientChallenge() {
        return MspFrameParser2.findField(fields, TAG_OCRA_CLIENT_CHALLENGE);
    }

    @Override
    public MspField getOcraPasswordHash() {
        return MspFrameParser2.findField(fields, TAG_OCRA_PASSWORD_HASH);
    }

    @Override
    public MspField getOcraSession() {
        return MspFrameParser2.findField(fields, TAG_OCRA_SESSION);
    }
}
