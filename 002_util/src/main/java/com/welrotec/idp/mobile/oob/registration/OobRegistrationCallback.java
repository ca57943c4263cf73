package com.welrotec.idp.mobile.oob.registration;

/**
 * Callback for the asynchronous register overloads of the registration manager.
 */
public interface OobRegistrationCallback {

    /**
     * The callback called by the SDK to notify the result of an asynchronous OOB
     * operation.
     *
     * @param oobRegistrationResponse OOB registration response object
     */
    void onOobRegistrationResponse(OobRegistrationResponse oobRegistrationResponse);
}
