/*
 * Adapts an OOB message response to the SendResponse interface. The pending and success flags pass
 * straight through, while the code and message text both go through FastTrackMapper, which
 * receives the raw OOB code.
 */
package util.messaging;

import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.messenger.callback.SendResponse;
import com.welrotec.idp.mobile.oob.OobMessageResponse;
import util.fasttrack.bridge.FastTrackMapper;

public class SendResponseWrapper implements SendResponse {

    private OobMessageResponse response;

    public SendResponseWrapper(OobMessageResponse response) {
        this.response = response;
    }

    @Override
    public boolean isMessagePending() {
        return response.isMessagePending();
    }

    @Override
    public boolean isSuccess() {
        return response.isSucceeded();
    }

    @Nullable
    @Override
    public String getMessage() {
        // The text is built from the raw OOB code, not the mapped value that getCode returns.
        return FastTrackMapper.formatMessage(response.getCode(), response.getMessage());
    }

    @Override
    public int getCode() {
        return FastTrackMapper.mapErrorCode(response.getCode());
    }
}
