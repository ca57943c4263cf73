/*
 * Sends a remove-policy request over a new NativeSession: writes the id, registers the callback,
 * then reads an int it discards; IOException ends the call silently.
 */
package util.idp.token.policy;

import java.io.IOException;

import util.memory2.NativeSession;

public class RootPolicyRequester {

    public static RootPolicyRequester INSTANCE = new RootPolicyRequester();

    private RootPolicyRequester() { }

    public void sendRemovePolicy(final int rootPolicyId,
                                 final RootPolicyCallback callback) {
        final NativeSession session = new NativeSession();

        session.writeInt(rootPolicyId);
        session.registerCallback(callback);

        try {
            session.readInt();
        } catch (final IOException e) {
            return;
        }
    }
}
