package com.welrotec.idp.mobile.fasttrack.messenger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.messenger.callback.AcknowledgeCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.FetchMessageCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.SendMessageCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.message.IncomingMessage;
import com.welrotec.idp.mobile.fasttrack.messenger.message.OutgoingMessage;

import java.util.Map;

/**
 * Entry point for server messaging; every operation reports its outcome through the given callback
 * rather than a return value, except creating a generic message, which returns directly.
 */
public interface MobileMessageManager {

    /**
     * Fetches a message.
     * @param priority the priority of the messages to fetch
     * @param additionalParameters optional additional parameters that the client can send to the server for extensibility
     * @param callback interface that holds the onSuccess/onError callbacks and the result
     */
    void fetchMessage(int priority, @Nullable Map<String, String> additionalParameters, @NonNull FetchMessageCallback callback);

    /**
     * Fetches a message.
     * @param messageTypeURI filters the fetch on the basis of the message type
     * @param additionalParameters optional additional parameters that the client can send to the server for extensibility
     * @param callback interface that holds the onSuccess/onError callbacks and the result
     */
    void fetchMessage(@NonNull String messageTypeURI, @Nullable Map<String, String> additionalParameters, @NonNull FetchMessageCallback callback);

    /**
     * Acknowledges that the incoming message has been received by the client.
     * @param incomingMessage the message the client is acknowledging reception of and / or its own feedback on
     * @param additionalParameters optional additional parameters that the client can send to the server for extensibility
     * @param callback interface that holds the onSuccess/onError callbacks
     */
    void acknowledgeMessage(@NonNull IncomingMessage incomingMessage, @Nullable Map<String, String> additionalParameters, @NonNull AcknowledgeCallback callback);

    /**
     * Asks the server to deliver an outgoing message.
     * @param outgoingMessage outgoing message the client is sending
     * @param additionalParameters optional additional parameters that the client can send to the server for extensibility
     * @param callback interface that holds the onResponse/onError callbacks and the result
     */
    void sendMessage(@NonNull OutgoingMessage outgoingMessage, @Nullable Map<String, String> additionalParameters, @NonNull SendMessageCallback callback);

    /**
     * Creates a generic outgoing message for providing your own content type and content
     * @param contentType the content type of the message
     * @param content the raw content of the message
     * @return the outgoing message
     */
    OutgoingMessage createGenericOutgoingMessage(@NonNull String contentType, @NonNull byte[] content);

}
