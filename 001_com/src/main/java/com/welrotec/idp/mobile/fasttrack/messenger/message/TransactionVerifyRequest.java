package com.welrotec.idp.mobile.fasttrack.messenger.message;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * A request shown to the user; its reply is built with createResponse and sent back through
 * sendMessage, not acknowledgeMessage.
 */
public interface TransactionVerifyRequest extends IncomingMessage, MessageMeta {

    /**
     * @return the locale of the message. This can be something like "en_US" to make passing localized messages for the user easier.
     */
    public @NonNull String getLocale();

    /**
     * @return the "MIME" content type of the message. This can be anything according to what the developer wants to do. Naming is up to you.
     * For instance: text/plain
     */
    public @NonNull String getContentType();

    /**
     * The content of the message
     * @return the raw bytes
     */
    public @NonNull byte[] getContent();

    /**
     * The content of the message interpreted as a String
     * @return the string
     */
    public @NonNull String getContentString();

    /**
     * The content of the message interpreted as a String, with a specific character set
     * @param charset the character set to use
     * @return a string
     */
    public @NonNull String getContentString(@NonNull String charset);
    
    /**
     * Returns the subject of the message.
     * @return the subject
     */
    public @NonNull String getSubject();

    /**
     * The method to use in order to create a response to send back.
     * @param responseValue an enum that describes the response
     * @param params the parameters that will ultimately be sent back to the server.
     * @return an instance of a {@link TransactionVerifyResponse} which you can use to send back to the server via the
     * {@link com.welrotec.idp.mobile.fasttrack.messenger.MobileMessageManager#sendMessage} method.
     */
    public @NonNull TransactionVerifyResponse createResponse(@NonNull TransactionVerifyResponse.TransactionVerifyResponseValue responseValue,
                                                             @Nullable Map<String, String> params);
}
