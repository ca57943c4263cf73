/*
 * Abstract base that holds a status string set by subclasses; getAccountType returns that field
 * unchanged and gives null until one assigns it.
 */
package util.secure.store;

/**
 * Base of the DSKPP messages: holds the status the server gave the message.
 */
abstract class SessionConfig implements ProvisioningCallback {
    /** Status of the message, as the server sent it. */
    protected String status;

    /** @return the status of the message. */
    public String getAccountType() {
        return status;
    }
}
