package com.welrotec.idp.mobile.fasttrack.messenger.message;

/**
 * Provider identifiers are plain strings with no nullability annotation.
 */
public interface Message {

    /**
     * Provider specific method.
     * @return The messageID assigned to the message by the push provider
     */
    public String getMessageId();

    /**
     * Provider specific method.
     * @return The providerID assigned by the push provider.
     */
    public String getProviderId();

    /**
     * Provider specific method.
     * @return The messageMIMEType assigned by the push provider.
     */
    public String getMessageMIMEType();

    /**
     * Wipes the data held by this message.
     */
    public void wipe();

}
