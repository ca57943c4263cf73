/*
 * Adapts an out-of-band transaction signing request to the Fast Track transaction signing request
 * interface. The constructor parses the request's MSP frame once into mspData. Each OTP-related
 * getter then reads from that parsed data, checking the base algorithm (CAP or OATH) and mode
 * before casting to the matching subtype, and returns null when the case or field does not apply.
 * Subject, meta and locale come straight from the wrapped message, and createResponse pairs that
 * same message with the caller's result.
 */
package util.messaging;

import android.media.AudioTrack;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewConfiguration;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningRequest;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningResponse;
import com.welrotec.idp.mobile.msp.MspBaseAlgorithm;
import com.welrotec.idp.mobile.msp.MspCapData;
import com.welrotec.idp.mobile.msp.MspData;
import com.welrotec.idp.mobile.msp.MspFactory;
import com.welrotec.idp.mobile.msp.MspField;
import com.welrotec.idp.mobile.msp.MspOathData;
import com.welrotec.idp.mobile.msp.MspParser;
import com.welrotec.idp.mobile.msp.exception.MspException;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningRequest;

import util.fasttrack.bridge.ArgChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps an OobTransactionSigningRequest implementing the Fast Track TransactionSigningRequest interface.
 *
 */
public class OobSigningRequestAdapter extends IncomingMessageWrapper implements TransactionSigningRequest {
    /**
     * Parsed msp data for this request
     */
    private MspData mspData;

    /**
     * Parsing runs in two steps, from raw frame bytes to a generic parsed form and then to typed
     * MSP data. A parse failure aborts construction, so every adapter that exists holds a non-null
     * mspData for the getters below.
     */
    public OobSigningRequestAdapter(OobTransactionSigningRequest message) throws FastTrackException {
        this.message = message;
        // Extracting mspData.
        byte[] mspFrame = message.getMspFrame().toByteArray();
        MspParser parser = MspFactory.createMspParser();
        try {
            mspData = parser.parseMspData(parser.parse(mspFrame));
        } catch (MspException e) {
            // Map MSP parser error codes to Fast Track error codes
            int code = -500;
            // MSP code -6 becomes -502, -5 becomes -501, and any other MSP code falls back to
            // -500. The MSP exception is kept as the cause.
            if (e.getCode() == -6) {
                code = -502;
            } else if (e.getCode() == -5) {
                code = -501;

            }
            throw new FastTrackException(code, e);
        }
    }

    @Override
    @NonNull
    public String getSubject() {
        // The cast holds because the constructor accepts only an OobTransactionSigningRequest as
        // the wrapped message.
        return ((OobTransactionSigningRequest)message).getSubject().toString();
    }

    @Override
    public OtpMode getOtpMode() {
        // CAP modes 0 to 3 and OATH modes 0 to 2 map to specific OTP modes. Any other mode or
        // algorithm gives UNSUPPORTED rather than throwing. For example, CAP with mode 2 yields
        // CAP_MODE2_TDS.
        MspBaseAlgorithm algo = mspData.getBaseAlgo();
        int mode = mspData.getMode();
        if (MspBaseAlgorithm.BASE_CAP.equals(algo)) {
            switch (mode) {
                case 0:
                    return OtpMode.CAP_MODE1;
                case 1:
                    return OtpMode.CAP_MODE2;
                case 2:
                    return OtpMode.CAP_MODE2_TDS;
                case 3:
                    return OtpMode.CAP_MODE3;
                default:
                    break;
            }
        } else if (MspBaseAlgorithm.BASE_OATH.equals(algo)) {
            switch (mode) {
                case 0:
                    return OtpMode.OATH_HOTP;
                case 1:
                    return OtpMode.OATH_TOTP;
                case 2:
                    return OtpMode.OATH_OCRA;
                default:
                    break;
            }
        }
        return OtpMode.UNSUPPORTED;
    }

    @Override
    public int getUserTokenIdForSigning() {
        // The token id is returned exactly as parsed from the frame, with no range check.
        return mspData.getUserTokenId();
    }

    @Override
    @NonNull
    public IncomingMessage.Type getMessageType() {
        return IncomingMessage.Type.TRANSACTION_SIGNING_REQUEST;
    }

    @Override
    public String getMessageMIMEType() {
        // Decoding parameters are derived from device values
        float maxVolume = AudioTrack.getMaxVolume();
        // Sign of the maximum volume: 1 when positive, 0 when zero, -1 otherwise. The start index
        // passed below is 1 minus this, so a positive volume gives start 0.
        int volumeSign = maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1;
        int threadPriority = android.os.Process.getThreadPriority(0);
        // With a thread priority in the usual range of -20 to 19, (priority + 20) >> 6 is 0,
        // giving shift 0. A tap timeout below 65536 adds 0 to the base length of 53. Interning
        // makes equal results share one String instance.
        return decodeString(1 - volumeSign, (char) ((threadPriority + 20) >> 6),
                53 + (ViewConfiguration.getTapTimeout() >> 16)).intern();
    }

    @Override
    @Nullable
    public Map<String, String> getMeta() {
        return ((OobTransactionSigningRequest)message).getMeta();
    }

    @Override
    @NonNull
    public String getLocale() {
        return ((OobTransactionSigningRequest)message).getLocale();
    }

    @Override
    @Nullable
    public String getCapChallenge() {
        // Challenge, amount and currency follow one pattern. The data is cast to MspCapData only
        // after the CAP check, and a non-CAP request or an absent field yields null.
        String challenge = null;
        if (MspBaseAlgorithm.BASE_CAP.equals(mspData.getBaseAlgo())) {
            MspField field = ((MspCapData)mspData).getCapChallenge();
            if (null != field) {
                challenge = field.getValue().toString();
            }
        }
        return challenge;
    }

    @Override
    @Nullable
    public String getCapAmount() {
        String amount = null;
        if (MspBaseAlgorithm.BASE_CAP.equals(mspData.getBaseAlgo())) {
            MspField field = ((MspCapData)mspData).getCapAmount();
            if (null != field) {
                amount = field.getValue().toString();
            }
        }
        return amount;
    }

    @Override
    @Nullable
    public String getCapCurrency() {
        String currency = null;
        if (MspBaseAlgorithm.BASE_CAP.equals(mspData.getBaseAlgo())) {
            MspField field = ((MspCapData)mspData).getCapCurrency();
            if (null != field) {
                currency = field.getValue().toString();
            }
        }
        return currency;
    }

    @Override
    @Nullable
    public List<String> getCapData() {
        // CAP data is returned only for modes 2 and 5. Null entries are skipped, and a list with
        // no remaining values gives null rather than an empty list.
        if (MspBaseAlgorithm.BASE_CAP.equals(mspData.getBaseAlgo()) && (2 == mspData.getMode() || 5 == mspData.getMode())) {
            List<MspField> mspFields = ((MspCapData)mspData).getCapData();
            List<String> capDataFields = new ArrayList<String>();
            for (MspField field: mspFields) {
                if (null != field) {
                    capDataFields.add(field.getValue().toString());
                }
            }
            if (capDataFields.size() > 0) {
                return capDataFields;
            }
        }
        return null;
    }

    @Override
    @Nullable
    public byte[] getOcraServerChallenge() {
        byte[] challenge = null;
        // The OCRA getters read data only for OATH mode 2, the case getOtpMode reports as
        // OATH_OCRA. Server challenge and password hash come back as raw bytes, while the client
        // challenge and session come back as strings.
        if (MspBaseAlgorithm.BASE_OATH.equals(mspData.getBaseAlgo()) && mspData.getMode() == 2) {
            MspField field = ((MspOathData)mspData).getOcraServerChallenge();
            if (null != field) {
                challenge = field.getValue().toByteArray();
            }
        }
        return challenge;
    }

    @Override
    @Nullable
    public String getOcraClientChallenge() {
        String challenge = null;
        if (MspBaseAlgorithm.BASE_OATH.equals(mspData.getBaseAlgo()) && mspData.getMode() == 2) {
            MspField field = ((MspOathData)mspData).getOcraClientChallenge();
            if (null != field) {
                challenge = field.getValue().toString();
            }
        }
        return challenge;
    }

    @Override
    @Nullable
    public byte[] getOcraPasswordHash() {
        byte[] hash = null;
        if (MspBaseAlgorithm.BASE_OATH.equals(mspData.getBaseAlgo()) && mspData.getMode() == 2) {
            MspField field = ((MspOathData)mspData).getOcraPasswordHash();
            if (null != field) {
                hash = field.getValue().toByteArray();
            }
        }
        return hash;
    }

    @Override
    @Nullable
    public String getOcraSession() {
        String session = null;
        if (MspBaseAlgorithm.BASE_OATH.equals(mspData.getBaseAlgo()) && mspData.getMode() == 2) {
            MspField field = ((MspOathData)mspData).getOcraSession();
            if (null != field) {
                session = field.getValue().toString();
            }
        }
        return session;
    }

    @Override
    @NonNull
    public TransactionSigningResponse createResponse(
            @NonNull final TransactionSigningResponse.TransactionSigningResponseValue responseValue,
            @Nullable final String otp,
            @Nullable final Map<String, String> metaMessage) throws FastTrackException {
        // Only responseValue is checked here. The otp and metaMessage values may be null and are
        // handed to the response as given.
        ArgChecks.requireNonNull(responseValue);
        return new OobSigningResponse(message, responseValue, otp, metaMessage);
    }

    /**
     * decodeString casts this key to int before multiplying, so only its low 32 bits affect the
     * output.
     */
    private static long cipherKey = 7591138916344663042l;

    private static char[] cipherChars = new char[] {
    };

    /**
     * Builds a string of length characters. Character i is table entry start + i, XORed with the
     * shift and with i times the low 32 bits of cipherKey, then truncated to 16 bits. This
     * requires start + length - 1 to be a valid index into cipherChars.
     */
    private static String decodeString(int start, char shift, int length) {
        char[] buffer = new char[length];
        for (int i = 0; i < buffer.length; i++) {
            int ind = start + i;
            long key = cipherKey;
            int j = i * (int)key;
            int k = j ^ shift;
            buffer[i] = (char)(k ^ cipherChars[ind]);
        }
        return new String(buffer);
    }
}
