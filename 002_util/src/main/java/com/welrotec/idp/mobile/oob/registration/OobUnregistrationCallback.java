package com.welrotec.idp.mobile.oob.registration;

import com.welrotec.idp.mobile.oob.OobResponse;

/**
 * Callback for the asynchronous unregister overloads. It receives only a status response, with no
 * client ID.
 */
public interface OobUnregistrationCallback {

    /**
     * Returns the status of the unregistration operation.
     *
     * @param oobResponse status of the unregistration operation
     */
    void onOobUnregistrationResponse(OobResponse oobResponse);
}
