package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.IdpResult;

/**
 * Represents an abstract response for OOB operations.
 */
public interface OobResponse extends IdpResult {

    public static final String USER_INFO_KEY_OOB_STATUS_CODE = "OOB_STATUS_CODE";
    public static final String USER_INFO_KEY_OOB_STATUS_MESSAGE = "OOB_STATUS_MESSAGE";

    /**
     * Specific to the inside callback of the SDK,
     * this USER_INFO_KEY indicates which API of the SDK is responsible for the failure
     */
    public static final String USER_INFO_KEY_OOB_DEP_STATUS_CODE = "OOB_DEP_STATUS_CODE";
    public static final String USER_INFO_KEY_OOB_DEP_STATUS_MESSAGE = "OOB_DEP_STATUS_MESSAGE";
}
