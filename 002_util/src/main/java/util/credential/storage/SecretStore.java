/*
 * Looks up and deletes a secret for each service identifier; both operations may throw a
 * password-manager exception.
 */
package util.credential.storage;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

public interface SecretStore {

    SecureByteArray getSecret(String serviceId) throws PasswordManagerException;

    void removeSecret(String serviceId) throws PasswordManagerException;
}
