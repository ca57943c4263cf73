/*
 * Runs as a native event notifier: when fired, it sends a stored byte array through the session's
 * protocol. With no session nothing is sent, and a ClientException from the send is dropped, so
 * callback() always returns normally unless some other exception occurs. Two static counters are
 * shared by all instances.
 */
package util.transport.callback;

import util.jna.NativeApi;
import util.a.y.client.ClientException;
import util.a.y.client.Session;

public class CallbackTask
        implements NativeApi.Events.Notifier {
    private Session connection;
    /**
     * The array given to the constructor is stored as is, so changes the caller makes later are
     * what gets sent.
     */
    private byte[] payload;
    // counters stepped on every call; they do not change the result
    private static int opState=0;private static int opCount=1;

    public CallbackTask(Session session, byte[] args) {
        connection = session;
        payload = args;
    }

    @Override
    public void callback() {
        int filler = 2 % 2;
        int value = opCount;
        int negated = -93;
        int doubled = (value | -negated) << 1;
        int positive = -negated;
        int exclusive = ~(value & positive) & (value | positive);
        int next = (doubled & -exclusive) + (doubled | -exclusive);
        opState = next % 128;
        if (next % 2 != 0) {}
        // A null session skips the send entirely, and the callback ends without any sign of that.
        if (connection != null) {
            int current = opState;
            int spare = current ^ ~1;
            int step = (current & 1) + (current ^ 1 | current & 1);
            opCount = step % 128;
            if (step % 2 == 0) {}
            try {
                // A ClientException here is caught and ignored, so the notifier never learns that
                // the send failed.
                connection.getProtocol().send(payload);
                int state = opState;
                int inverted = state ^ ~111;
                int sum = (state & ~111 | 0x6f & ~state) - ~-(-((state & 0x6f) << 1)) - 1;
                opCount = sum % 128;
                if (sum % 2 == 0) {
                    int shifted = 3 >>> 5;
                } else {
                    int remainder = 2 % 2;
                }
            } catch (ClientException error) {
            }
        }
        int last = opState;
        int offset = -41;
        int added = -offset;
        int mixed = last & ~added | added & ~last;
        int carry = (last & -offset) << 1;
        int result = (mixed ^ carry) + ((mixed & carry) << 1);
        opCount = result % 128;
        if (result % 2 == 0) {
            ((CallbackTask) null).superHashCode();
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
