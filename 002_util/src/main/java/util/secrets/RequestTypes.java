/*
 * Holds the result types of the server requests. Each result copies the four status fields of a
 * Base and adds the fields of its request kind. Credential is carried inside Session.
 */
package util.secrets;

import java.util.List;

/**
 * The results of the OOB server requests. Every result carries the status of the request
 * ({@link Base}); each request kind adds what its answer holds.
 */
public final class RequestTypes {

    /**
     * Only the nested types are used, so this holder is never instantiated.
     */
    private RequestTypes() {
    }

    /**
     * Status of a request: the status code and description, and the format status code and
     * description of the server answer.
     */
    public static class Base {
        /**
         * The four fields are filled in constructor order.
         */
        public final int code;
        public final String host;
        public final int port;
        public final String path;

        public Base(int code, String host, int port, String path) {
            this.code = code;
            this.host = host;
            this.port = port;
            this.path = path;
        }
    }

    /**
     * Result of a registration: the client ID and whether messages are pending.
     */
    public static class Payload extends Base {
        public final byte[] payload;
        public final boolean enabled;

        public Payload(Base status, byte[] payload, boolean enabled) {
            // Copies the four status fields rather than keeping the Base instance.
            super(status.code, status.host, status.port, status.path);
            this.payload = payload;
            this.enabled = enabled;
        }
    }

    /**
     * Result of a send: whether messages are pending.
     */
    public static class Auth extends Base {
        public final boolean pending;

        public Auth(Base status, boolean pending) {
            super(status.code, status.host, status.port, status.path);
            this.pending = pending;
        }
    }

    /**
     * Result of a fetch: the fetched message, if any, and whether more messages are pending.
     */
    public static class Session extends Base {
        /**
         * Null when the answer held no message.
         */
        public final Credential session;
        public final boolean pending;

        public Session(Base status, Credential session, boolean pending) {
            super(status.code, status.host, status.port, status.path);
            this.session = session;
            this.pending = pending;
        }
    }

    /**
     * Result of a read of notification profiles: one "channel:endpoint" entry per profile.
     */
    public static class Lookup extends Base {
        /**
         * Kept as the given list without copying. It may be null.
         */
        public final List<String> scopes;

        public Lookup(Base status, List<String> scopes) {
            super(status.code, status.host, status.port, status.path);
            this.scopes = scopes;
        }
    }

    /**
     * A message held by the server: its ID, its provider, its content, its expiry time in
     * milliseconds and whether an acknowledgment is requested.
     */
    public static class Credential {
        public final String name;
        public final String value;
        public final Blob blob;
        public final long expiry;
        /**
         * True when an acknowledgment is requested for this message.
         */
        public final boolean secure;

        public Credential(String name, String value, Blob blob, long expiry, boolean secure) {
            this.name = name;
            this.value = value;
            this.blob = blob;
            this.expiry = expiry;
            this.secure = secure;
        }
    }
}
