package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import android.support.annotation.Nullable;

public interface MessengerResponse {

    /**
     * Status code for an operation the server refused; shared by every response type.
     */
    int INVALID_OPERATION = -403;

    /**
     * @return boolean if the result is positive
     */
    boolean isSuccess();

    /**
     * @return a String containing more information about the status. It can be null if there is no additional message related to this status.
     */
    @Nullable
    String getMessage();

    /**
     * @return an int describing the cause of the response
     */
    int getCode();

}
