/*
 * Completes provisioning offline. The key set's protocol version and its two keys go into a
 * SealedPayload. Its stored parameters are sent as the body of a response with status 200. Both
 * are handed to the step StepFactory makes for that version.
 */
package util.provisioning;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;

import java.net.HttpURLConnection;

import util.error.WrappedException;
import util.idp.core.CodedException;

/**
 * Offline provisioning session: the provisioning response held by the key set is read with its keys,
 * through the protocol of its version.
 */
class ProvisionOperation implements ProvisioningSession2 {
    private final ProvisioningKeySet keys;

    ProvisionOperation(ProvisioningKeySet keys) {
        this.keys = keys;
    }

    @Override
    public ProvisioningResult getParameters() throws IdpProvisioningException, CodedException {
        int version = keys.getProtocolVersion();
        SealedPayload sealed = new SealedPayload(version, keys.getFirstKey(), keys.getSecondKey(), null);
        Credential response = new Credential(HttpURLConnection.HTTP_OK, null, keys.getParameters().toByteArray(),
                version);
        try {
            return StepFactory.createStep(version).completeProvisioning(sealed, response);
        } catch (WrappedException e) {
            // The checked WrappedException is turned into an unchecked IdpRuntimeException that
            // keeps its cause and message.
            throw new IdpRuntimeException(e, e.getMessage());
        } finally {
            // The response is wiped whether the step returns or throws.
            response.wipe();
        }
    }
}
