/*
 * Passed to OobMessageManager.acknowledgeMessage; its one method receives the server's response.
 */
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.oob.OobResponse;

/**
 * Receives the outcome of an asynchronous acknowledgment.
 */
public interface OobAcknowledgeCallback {
    void onAcknowledgeResult(OobResponse acknowledgeResponse);
}
