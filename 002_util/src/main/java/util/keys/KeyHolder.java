/*
 * Two kinds of unwrapped key content, each with a fixed int status: SESSION is 0 and SESSION_KEY
 * is 1.
 */
package util.keys;

/**
 * Kind of the content of an unwrapped key result: a session, or the key of a session.
 */
public enum KeyHolder {
    SESSION(0),
    SESSION_KEY(1);

    private final int status;

    KeyHolder(final int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
