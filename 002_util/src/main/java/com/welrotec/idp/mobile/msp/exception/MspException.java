/*
 * Every MspException is in IdpResultDomain.MSP_DOMAIN, and callers tell failures apart by the
 * code.
 */
package com.welrotec.idp.mobile.msp.exception;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultDomain;

/**
 * Represents an error while parsing or verifying an MSP frame. The codes used by the parser:
 * -1 malformed frame, -2 unsupported content, -3 unsupported frame version or flags,
 * -4 unknown frame type or key index, -5 signature not verified, -6 deobfuscation failure.
 */
public class MspException extends IdpException {

    public MspException(int code, String message) {
        super(IdpResultDomain.MSP_DOMAIN, code, message);
    }
}
