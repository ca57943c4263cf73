/*
 * Passed to OobMessageManager.fetchMessage; the response it receives may hold no message.
 */
package com.welrotec.idp.mobile.oob.message;

/**
 * Receives the outcome of an asynchronous fetch.
 */
public interface OobFetchMessageCallback {
    void onFetchMessageResult(OobFetchMessageResponse fetchMessageResponse);
}
