package com.welrotec.idp.mobile.core;

public class IdpStorageException extends IdpException {

    //region Constructors

    /**
     * Constructor for {@code IdpStorageException}.
     *
     * @param cause
     *        the cause. A {@code null} value is permitted, and indicates that the cause is nonexistent or unknown.
     * @param message
     *        the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
     */
    public IdpStorageException(Throwable cause, String message) {
        // Defaults the code to TOKEN_STORAGE_OPERATION_FAILED (3000) in the IDP domain.
        super(IdpResultDomain.IDP, IdpResultCode.TOKEN_STORAGE_OPERATION_FAILED, cause, message);
    }

    /**
     * Constructor for {@code IdpStorageException}.
     *
     * @param message
     *        the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
     */
    public IdpStorageException(String message) {
        super(IdpResultDomain.IDP, IdpResultCode.TOKEN_STORAGE_OPERATION_FAILED, message);
    }

    /**
     * Constructor for {@code IdpStorageException}.
     *
     * @param exceptionCode the exception code, which takes a value from {@link IdpResultCode}.
     * @param cause         the cause. A {@code null} value is permitted, and indicates that the cause is nonexistent or unknown.
     * @param message       the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
     */
    public IdpStorageException(int exceptionCode, Throwable cause, String message) {
        // Any int is accepted as the code with no check against IdpResultCode. Some constants
        // there share a value, such as LICENSE_INTERNAL and ENTITLEMENT_INVALID, which are both
        // 3222, so the code alone cannot tell them apart.
        super(IdpResultDomain.IDP, exceptionCode, cause, message);
    }

    /**
     * Constructor for {@code IdpStorageException}.
     *
     * @param exceptionCode the exception code, which takes a value from {@link IdpResultCode}.
     * @param message       the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
     */
    public IdpStorageException(int exceptionCode, String message) {
        super(IdpResultDomain.IDP, exceptionCode, message);
    }

    /**
     * Constructor for {@code IdpStorageException}. The domain argument is not used; the domain is always
     * {@link IdpResultDomain#IDP}.
     */
    public IdpStorageException(int domain, int exceptionCode, Throwable cause, String message) {
        // The domain parameter is ignored, so getDomain always returns IDP for every
        // IdpStorageException, even when a caller passes SECURE_STORAGE (1003). Code that branches
        // on the domain must not expect the value it passed in.
        super(IdpResultDomain.IDP, exceptionCode, cause, message);
    }

    //endregion

}
