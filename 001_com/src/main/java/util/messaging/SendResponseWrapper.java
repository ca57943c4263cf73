package util.messaging;

import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.messenger.callback.SendResponse;
import com.welrotec.idp.mobile.oob.OobMessageResponse;
import util.fasttrack.bridge.FastTrackMapper;

/**
 * Adapts an OobMessageResponse to the FastTrack SendResponse interface, passing codes and messages
 * through FastTrackMapper.
 */
public class SendResponseWrapper implements SendResponse {

    private OobMessageResponse response;

    public SendResponseWrapper(OobMessageResponse response) {
        this.response = response;
    }

    @Override
    public boolean isMessagePending() {
        boolean messagePending = response.isMessagePending();
        return messagePending;
    }

    @Override
    public boolean isSuccess() {
        boolean succeeded = response.isSucceeded();
        return succeeded;
    }

    @Nullable
    @Override
    public String getMessage() {
        // Uses the raw OOB code together with the message text, so the result can differ from the
        // mapped value getCode returns.
        String s = FastTrackMapper.formatMessage(response.getCode(), response.getMessage());
        return s;
    }

    @Override
    public int getCode() {
        // Returns the FastTrack-mapped code, not the raw OOB code.
        int code = FastTrackMapper.mapErrorCode(response.getCode());
        return code;
    }
}
