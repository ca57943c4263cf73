package util.provisioning;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;

import util.error.WrappedException;
import util.idp.core.CodedException;
import util.crypto.codec2.RandomSource;

/**
 * Base class for provisioning protocol variants.
 */
public abstract class ProvisioningProtocol {

    /**
     * Builds a SealedPayload from the given secret and parameters.
     */
    public abstract SealedPayload createPayload(SecureString secret, String label, byte[] salt, byte[] config,
                                                 RandomSource source)
            throws WrappedException, IdpProvisioningException, CodedException;

    /**
     * Turns a SealedPayload and a Credential into a provisioning result.
     */
    public abstract ProvisioningResult completeProvisioning(
            SealedPayload sealed, Credential credential
    ) throws WrappedException, IdpProvisioningException, CodedException;
}
