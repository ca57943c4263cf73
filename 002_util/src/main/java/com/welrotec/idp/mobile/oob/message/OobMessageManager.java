/*
 * The usual flow is to fetch a message, acknowledge it if isAcknowledgmentRequested is true, and
 * send any answer built from it. Results arrive later on the callback, so code after a call must
 * not assume the operation is done.
 */
package com.welrotec.idp.mobile.oob.message;

import com.welrotec.idp.mobile.oob.OobRequestParameter;

/**
 * Fetches, acknowledges and sends the Out-of-Band messages of one client and service provider.
 * Every operation is asynchronous: the result is delivered to the callback on the main thread.
 * Every operation has an overload that takes a request parameter holding custom headers.
 */
public interface OobMessageManager {

    /**
     * Fetches the next message waiting on the server.
     *
     * @param timeout  how long the server may wait for a message, in seconds.
     * @param callback receives the result.
     */
    void fetchMessage(int timeout, OobFetchMessageCallback callback);

    /**
     * The timeout is in seconds, unlike TlsConfiguration's milliseconds: 30 here means 30 s, while
     * a TLS timeout of 30 would be 30 ms.
     */
    void fetchMessage(int timeout, OobFetchMessageCallback callback, OobRequestParameter requestParameter);

    /**
     * Fetches the next message of the given type waiting on the server.
     *
     * @param messageTypeUri the type of message to fetch.
     * @param callback       receives the result.
     */
    void fetchMessage(String messageTypeUri, OobFetchMessageCallback callback);

    /**
     * Selects by message type instead of waiting up to a timeout.
     */
    void fetchMessage(String messageTypeUri, OobFetchMessageCallback callback, OobRequestParameter requestParameter);

    /**
     * Acknowledges a fetched message.
     *
     * @param message  the message to acknowledge.
     * @param callback receives the result.
     */
    void acknowledgeMessage(OobIncomingMessage message, OobAcknowledgeCallback callback);

    /**
     * The message should be one that an earlier fetch returned.
     */
    void acknowledgeMessage(OobIncomingMessage message, OobAcknowledgeCallback callback, OobRequestParameter requestParameter);

    /**
     * Sends a message to the service provider.
     *
     * @param message  the message to send.
     * @param callback receives the result.
     */
    void sendMessage(OobOutgoingMessage message, OobSendMessageCallback callback);

    /**
     * A response from OobTransactionSigningRequest.createResponse is an OobOutgoingMessage and is
     * sent through this method.
     */
    void sendMessage(OobOutgoingMessage message, OobSendMessageCallback callback, OobRequestParameter requestParameter);
}
