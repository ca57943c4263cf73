package com.welrotec.idp.mobile.oob.messagehandler;

/**
 * Interface for handling messages, in this case for the purpose of serialization and deserialization.
 * An instance of OobMessageHandler would be registered to a specific mime-type.
 */
public interface OobMessageHandler {
}
