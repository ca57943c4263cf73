/*
 * Send status that adds a pending-message flag and code -404 beside -403.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.callback;

public interface SendResponse extends MessengerResponse {

    int INVALID_MESSAGE_STATE = -404;

    boolean isMessagePending();

}
