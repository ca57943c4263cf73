/*
 * Adapts an OOB registration response to the RegistrationResponse interface by passing both
 * getters to the response given at construction, so a null argument surfaces as a
 * NullPointerException only on the first getter call.
 */
package util.messaging;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.messenger.callback.RegistrationResponse;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationResponse;

public class RegistrationResponseWrapper implements RegistrationResponse {

    private OobRegistrationResponse response;

    public RegistrationResponseWrapper(OobRegistrationResponse response) {
        this.response = response;
    }

    @NonNull
    @Override
    public String getClientId() {
        return response.getClientId();
    }

    @Override
    public boolean isMessagePending() {
        return response.isMessagePending();
    }
}
