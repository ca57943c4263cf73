package com.welrotec.idp.mobile.oob.registration;

import com.welrotec.idp.mobile.oob.OobRequestParameter;

/**
 * Registration yields the client ID that the unregistration and notification operations refer to.
 * The blocking and callback overloads return the same response type.
 */
public interface OobRegistrationManager {

    /**
     * Registers for OOB PUSH and ASYNC OOB CODE to simultaneously generate a
     * Client ID.
     * <p>
     * If the OOB registration is successful, the device is enabled for OOB PUSH.
     * </p>
     *
     * @return returns OOB Registration response object
     */
    OobRegistrationResponse register(OobRegistrationRequest request);

    /**
     * Registers for OOB PUSH and ASYNC OOB CODE to simultaneously generate a
     * Client ID.
     * <p>
     * If the OOB registration is successful, the device is enabled for OOB PUSH.
     * </p>
     * This request will allow a reduced timeout (OOB polling timeout)
     * for polling the server.
     *
     * @param requestParameter
     *            request parameter holding the timeout value
     * @return returns OOB Registration response object
     */
    OobRegistrationResponse register(OobRegistrationRequest request, OobRequestParameter requestParameter);

    /**
     * Registers for OOB PUSH and/or ASYNC OOB CODE to obtain a Client ID.
     * <p>
     * If the OOB registration is successful, the
     * {@link OobRegistrationCallback#onOobRegistrationResponse(OobRegistrationResponse)}
     * is called with a client ID and status code. When a registration is performed
     * for OOB PUSH, the device is enabled for OOB PUSH.
     * </p>
     *
     * @param oobRegistrationRequest
     *            Request for registration
     * @param callback
     *            callback to be invoked when registered successfully
     */
    void register(OobRegistrationRequest oobRegistrationRequest, OobRegistrationCallback callback);

    /**
     * Registers for OOB PUSH and/or ASYNC OOB CODE to obtain a Client ID.
     * <p>
     * If the OOB registration is successful, the
     * {@link OobRegistrationCallback#onOobRegistrationResponse(OobRegistrationResponse)}
     * is called with a client ID and status code. When a registration is performed
     * for OOB PUSH, the device is enabled for OOB PUSH. This request will allow a
     * reduced timeout (OOB timeout) for polling the server.
     * </p>
     *
     * @param oobRegistrationRequest
     *            Request for registration
     * @param callback
     *            callback to be invoked when registered successfully
     * @param requestParameter
     *            request parameter holding the timeout value
     */
    void register(OobRegistrationRequest oobRegistrationRequest, OobRegistrationCallback callback,
                  OobRequestParameter requestParameter);
}
