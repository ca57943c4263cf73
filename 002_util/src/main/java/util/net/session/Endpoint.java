/*
 * Lists the OOB server requests; each constant's position is its code and its identifier is its
 * name.
 */
package util.net.session;

/**
 * The OOB server requests. Each one is answered by its own kind of result (see
 * {@link RetryingHttpClient#buildResult}).
 */
enum Endpoint {
    /** Registers the client. */
    PRIMARY,
    /** Reports to the server with the client's session credentials. */
    UPDATE,
    /** Unregisters the client. */
    REMOVE,
    /** Reads the notification profiles. */
    NOTIFICATIONS,
    /** Sets the notification profiles. */
    SECONDARY,
    /** Fetches a message. */
    SESSION,
    /** Sends a message. */
    AUTH,
    /** Acknowledges a message. */
    BASE;

    /**
     * @return the number of the request.
     */
    int getCode() {
        // The code follows declaration order, so inserting or reordering constants changes the
        // codes of those after them.
        return ordinal();
    }

    /**
     * @return the name of the request.
     */
    String getName() {
        return name();
    }
}
