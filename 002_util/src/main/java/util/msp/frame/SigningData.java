/*
 * Base of CapData and OathData that holds the MSP getters they share and hands the fields list to
 * subclasses for their tag lookups.
 */
package util.msp.frame;

import com.welrotec.idp.mobile.msp.MspBaseAlgorithm;
import com.welrotec.idp.mobile.msp.MspData;
import com.welrotec.idp.mobile.msp.MspField;

import java.util.List;

/**
 * MSP data of a signing request (CapData, OathData): the base algorithm, mode and user token ID,
 * and the fields the subclass picks by their tags.
 */
abstract class SigningData implements MspData {

    private final MspBaseAlgorithm baseAlgo;
    private final int mode;
    private final int userTokenId;
    /**
     * Package-private so subclasses read it directly; it is the caller's list as passed, not a
     * copy.
     */
    final List<MspField> fields;

    /**
     * @param svcId the service byte of the data element: the user token ID of the signing token. The
     *              data element's application name, time stamp, version and type byte (whose nibbles
     *              gave baseAlgo and mode), which the subclasses' constructors take, are not kept.
     */
    SigningData(MspBaseAlgorithm baseAlgo, int mode, byte svcId, List<MspField> fields) {
        this.baseAlgo = baseAlgo;
        this.mode = mode;
        // & 0xFF reads the byte as unsigned: svcId (byte) 0x85 is -123 as a Java byte and gives a
        // token ID of 133.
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
}
