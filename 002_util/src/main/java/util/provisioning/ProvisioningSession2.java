/*
 * Declares the single operation a provisioning session offers: fetching its result, which can fail
 * with network, storage, password, fingerprint, provisioning or coded errors.
 */
package util.provisioning;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import util.idp.core.CodedException;

public interface ProvisioningSession2 {

  public ProvisioningResult getParameters() throws IdpNetworkException, IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpProvisioningException, CodedException;

}
