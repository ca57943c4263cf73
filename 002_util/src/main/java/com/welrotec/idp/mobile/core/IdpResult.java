package com.welrotec.idp.mobile.core;

import java.util.Set;

/**
 * Represents a response of an operation executed with the SDK.
 * <p>
 * The {@code IdpResult} informs about the success or failure of the operation. If the operation failed, the code and
 * the domain of the error help to identify the problem.
 *
 */
public interface IdpResult {

    //region Methods

    /**
     * Verify if the operation ended success.
     *
     * @return {@code true} if the operation ended well; {@code false} otherwise.
     * @see #isFailed()
     * @see #getCode()
     * @see #getDomain()
     */
    boolean isSucceeded();

    /**
     * Verify if the operation ended with error.
     *
     * @return {@code true} if the operation ended with error; {@code false} otherwise.
     * @see #isSucceeded()
     * @see #getCode()
     * @see #getDomain()
     */
    boolean isFailed();

    /**
     * Get the exception occur during the operation.
     *
     * @return the exception.
     */
    Exception getException();

    /**
     * Get the code of the result.
     *
     * @return the result code.
     * @see IdpResultCode
     */
    int getCode();

    /**
     * Get the domain of the result.
     *
     * @return the result domain.
     * @see IdpResultDomain
     */
    int getDomain();

    /**
     * Get the user info data contained in the results.
     *
     * @param key
     *        the identifier of the data.
     * @return the object that contains the data.
     */
    Object getUserInfo(String key);

    /**
     * Get the names of the user info data included in the response.
     *
     * @return the keys of the user info data.
     */
    Set<String> getUserInfoKeys();

    /**
     * Get the message associated to this response.
     *
     * @return the message.
     */
    String getMessage();

    //endregion
}
