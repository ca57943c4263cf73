/*
 * Checked failure of an OOB client request that carries only a message.
 */
package util.a.y.client;

/**
 * A request to the OOB server failed: the request could not be built or sent, or the server
 * answered with an error.
 */
public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    /**
     * @param source  the component that raised the failure.
     * @param message what failed.
     */
    public ClientException(String source, String message) {
        // The message gets the source as a prefix: source "auth" with message "timeout" gives
        // "auth: timeout".
        super(source + ": " + message);
    }
}
