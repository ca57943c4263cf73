package com.welrotec.idp.mobile.oob.registration;

import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;

/**
 * Unregister takes no client ID argument. It acts on the client ID the implementation already
 * holds from registration.
 */
public interface OobUnregistrationManager {

    /**
     * Unregister the specified Client ID from Push notification and Asynchronous OOB code generation.
     *
     * @return returns an OobResponse object.
     */
    OobResponse unregister();

    /**
     * Unregister the specified Client ID from Push notification and Asynchronous OOB code generation.
     * This request will allow a reduced timeout (OOB polling timeout) for polling the server.
     *
     * @param requestParameter
     *         request parameter holding the timeout value
     * @return returns an OobResponse object.
     */
    OobResponse unregister(OobRequestParameter requestParameter);

    /**
     * Unregister the specified Client ID from Push notification and Asynchronous OOB code generation.
     * <p>
     * The result will be returned to the {@link OobUnregistrationCallback#onOobUnregistrationResponse(OobResponse)}.
     * </p>
     *
     * @param callback
     *         the callback invoked with the OobResponse object containing status of the unregistration operation.
     */
    void unregister(OobUnregistrationCallback callback);

    /**
      * Unregister the specified Client ID from Push notification and Asynchronous OOB code generation.
      * <p>
      * The result will be returned to the {@link OobUnregistrationCallback#onOobUnregistrationResponse(OobResponse)}.
      * </p>
      *
      * @param callback
      *         the callback invoked with the OobResponse object containing status of the unregistration operation.
      * @param requestParameter
      *         request parameter holding the timeout value
      */
    void unregister(OobUnregistrationCallback callback, OobRequestParameter requestParameter);
}
