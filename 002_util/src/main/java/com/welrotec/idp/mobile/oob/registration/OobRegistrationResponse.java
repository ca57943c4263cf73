package com.welrotec.idp.mobile.oob.registration;

import com.welrotec.idp.mobile.oob.OobMessageResponse;

/**
 * Extends the message response with the client ID issued by the server at registration.
 */
public interface OobRegistrationResponse extends OobMessageResponse {

    /**
     * Returns the OOB Client ID.
     *
     * @return OOB CLient Id value
     */
    String getClientId();

}
