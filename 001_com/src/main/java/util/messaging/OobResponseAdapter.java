package util.messaging;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.FetchResponse;
import com.welrotec.idp.mobile.fasttrack.messenger.message.GenericIncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionSigningRequest;
import com.welrotec.idp.mobile.fasttrack.messenger.message.TransactionVerifyRequest;
import com.welrotec.idp.mobile.oob.message.OobFetchMessageResponse;
import com.welrotec.idp.mobile.oob.message.OobGenericIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobTransactionSigningRequest;
import com.welrotec.idp.mobile.oob.message.OobTransactionVerifyRequest;
import util.fasttrack.bridge.FastTrackMapper;

public class OobResponseAdapter implements FetchResponse {

    private final OobFetchMessageResponse response;

    private OobIncomingMessage oobMessage;

    private GenericIncomingMessage genericMessage;

    private TransactionVerifyRequest verifyRequest;

    private TransactionSigningRequest signingRequest;

    private static char[] encodedChars;

    private static long decodeKey;

    static {
        encodedChars = new char[]{};
        decodeKey = -7942672287657841471L;
    }

    public OobResponseAdapter(OobFetchMessageResponse resp) throws FastTrackException {
        response = resp;

        resolveMessages();
    }

    private void resolveMessages() throws FastTrackException {
        oobMessage = response.getOobIncomingMessage();

        if (oobMessage == null) {
            return;
        }

        String messageType = oobMessage.getMessageType();

        if (messageType.equals(decode(29, 0, '\u0000').intern())) {
            OobGenericIncomingMessage oobGenericIncomingMessage = (OobGenericIncomingMessage) oobMessage;
            GenericIncomingMessage m = new GenericMessageWrapper(oobGenericIncomingMessage);

            genericMessage = m;
        } else if (messageType.equals(decode(31, 29, '\u7ed2').intern())) {
            OobTransactionVerifyRequest oobTransactionVerifyRequest = (OobTransactionVerifyRequest) oobMessage;
            TransactionVerifyRequest v = new OobVerifyRequest(oobTransactionVerifyRequest);

            verifyRequest = v;
        } else if (messageType.equals(decode(32, 60, '\u3a57').intern())) {
            OobTransactionSigningRequest oobTransactionSigningRequest = (OobTransactionSigningRequest) oobMessage;
            TransactionSigningRequest s = new OobSigningRequestAdapter(oobTransactionSigningRequest);

            signingRequest = s;
        }
    }

    @Override
    public boolean hasIncomingMessage() {
        return oobMessage != null;
    }

    @NonNull
    @Override
    public IncomingMessage.Type getMessageType() {
        IncomingMessage.Type messageType = IncomingMessage.Type.UNSUPPORTED;

        if (hasIncomingMessage()) {
            String rawType = oobMessage.getMessageType();

            if (rawType.equals(decode(29, 0, '\u0000').intern())) {
                messageType = IncomingMessage.Type.GENERIC;
            } else if (rawType.equals(decode(31, 29, '\u7ed2').intern())) {
                messageType = IncomingMessage.Type.TRANSACTION_VERIFY_REQUEST;
            } else if (rawType.equals(decode(32, 60, '\u3a57').intern())) {
                messageType = IncomingMessage.Type.TRANSACTION_SIGNING_REQUEST;
            }
        }
        return messageType;
    }

    @Override
    public GenericIncomingMessage getGenericIncomingMessage() {
        return genericMessage;
    }

    @Override
    public TransactionVerifyRequest getTransactionVerifyRequest() {
        return verifyRequest;
    }

    @Override
    public TransactionSigningRequest getTransactionSigningRequest() {
        return signingRequest;
    }

    @Override
    public boolean isSuccess() {
        return response.isSucceeded();
    }

    @Nullable
    @Override
    public String getMessage() {
        return FastTrackMapper.formatMessage(response.getCode(), response.getMessage());
    }

    @Override
    public int getCode() {
        return FastTrackMapper.mapErrorCode(response.getCode());
    }

    // Rebuilds a string from a slice of the encoded character table.
    private static String decode(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }
}
