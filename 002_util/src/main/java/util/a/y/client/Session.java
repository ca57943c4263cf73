package util.a.y.client;

import util.net.session.RequestDispatcher;

/**
 * A connection of the OOB client to its server.
 */
public interface Session {

    /**
     * @return the protocol that registers and unregisters the client and reports to the server.
     */
    RequestDispatcher getProtocol();
}
