package util.a.y.registration;

import com.welrotec.idp.mobile.oob.OobException;

import util.a.y.client.Session;

/**
 * Source for registration result.
 */
public interface RegistrationResultSource {

    /**
     * Gets result.
     *
     * @return result
     * @throws OobException error occurred during obtaining result
     */
    Session getService() throws OobException;
}
