/*
 * Exception for the device fingerprint module. Every constructor passes module code 1002 to
 * IdpException, with or without a cause. The two constructors without an error argument use
 * sub-code 3100, and the other two pass on the caller's code.
 */
package com.welrotec.idp.mobile.core.devicefingerprint;

import com.welrotec.idp.mobile.core.IdpException;

/**
 * Exception raised by the device fingerprint module.
 */
public class DeviceFingerprintException extends IdpException {

    private static final int MODULE_CODE = 1002;
    private static final int UNEXPECTED_ERROR = 3100;

    public DeviceFingerprintException(Throwable cause, String description) {
        super(MODULE_CODE, UNEXPECTED_ERROR, cause, description);
    }

    public DeviceFingerprintException(String description) {
        super(MODULE_CODE, UNEXPECTED_ERROR, description);
    }

    public DeviceFingerprintException(int error, Throwable cause, String description) {
        super(MODULE_CODE, error, cause, description);
    }

    public DeviceFingerprintException(int error, String description) {
        super(MODULE_CODE, error, description);
    }

}
