/*
 * Receives the sendMessage result as a SendResponse, or the FastTrackException through onError.
 */
package com.welrotec.idp.mobile.fasttrack.messenger.callback;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

public interface SendMessageCallback {

    void onSendMessageResponse(SendResponse sendResponse);

    void onError(FastTrackException fastTrackException);
}
