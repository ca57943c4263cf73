/*
 * Adds OCRA getters to SigningData, each picking one field from the shared list by its tag through
 * MspFrameParser2.findField.
 */
package util.msp.frame;

import com.welrotec.idp.mobile.msp.MspBaseAlgorithm;
import com.welrotec.idp.mobile.msp.MspField;
import com.welrotec.idp.mobile.msp.MspOathData;

import java.util.List;

/**
 * MSP data of an OATH signing request: its fields are picked by their tags.
 */
class OathData extends SigningData implements MspOathData {

    /** Tag of the OCRA server challenge (the challenge tag, as for CAP). */
    static final int TAG_OCRA_SERVER_CHALLENGE = 0x9F37;
    /** Tag of the OCRA client challenge. */
    static final int TAG_OCRA_CLIENT_CHALLENGE = 0xDF51;
    /** Tag of the OCRA password hash. */
    static final int TAG_OCRA_PASSWORD_HASH = 0xDF52;
    /** Tag of the OCRA session information. */
    static final int TAG_OCRA_SESSION = 0xDF53;

    OathData(MspBaseAlgorithm baseAlgo, int mode, byte svcId, String appName, long timeStamp,
             List<MspField> fields, int version, int typeByte) {
        // Keeps only what SigningData stores; the remaining arguments mirror CapData's
        // constructor.
        super(baseAlgo, mode, svcId, fields);
    }

    @Override
    public MspField getOcraServerChallenge() {
        // Uses 0x9F37, the same tag CapData reads as the CAP challenge, so in OATH data the server
        // challenge sits where CAP puts its challenge.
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
