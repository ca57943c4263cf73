/*
 * Checked IdpException that always reports the secure-storage domain and result code, so callers
 * tell storage failures apart by those values rather than by class.
 */
package com.welrotec.idp.mobile.securestorage;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultCode;
import com.welrotec.idp.mobile.core.IdpResultDomain;

/**
 * Failure of the secure storage.
 */
public class IdpSecureStorageException extends IdpException {

    /**
     * @param cause   the cause, or null.
     * @param message the detail message.
     */
    public IdpSecureStorageException(Throwable cause, String message) {
        super(IdpResultDomain.SECURE_STORAGE, IdpResultCode.SECURE_STORAGE_ERROR, cause, message);
    }
}
