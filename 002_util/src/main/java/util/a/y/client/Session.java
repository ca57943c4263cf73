/*
 * Connection contract exposing one Protocol, through which a client ID is unregistered or reported
 * to the server.
 */
package util.a.y.client;

import util.listeners.ButtonTapListener;
import util.secrets.ParamMap;
import util.secrets.RequestTypes;

/**
 * A connection of the OOB client to its server.
 */
public interface Session {

    /**
     * @return the protocol that unregisters the client and reports to the server.
     */
    Protocol getProtocol();

    /**
     * The client requests bound to a client ID.
     */
    interface Protocol {

        /**
         * Blocking unregistration returns the result; the async forms report to a
         * ButtonTapListener but can still throw ClientException themselves.
         */
        RequestTypes.Base unregister(byte[] clientId) throws ClientException;

        RequestTypes.Base unregisterWithParameters(byte[] clientId, ParamMap params) throws ClientException;

        void unregisterAsync(byte[] clientId, ButtonTapListener listener) throws ClientException;

        void unregisterAsyncWithParameters(byte[] clientId, ButtonTapListener listener, ParamMap params)
                throws ClientException;

        /**
         * Reports to the server with the client's session credentials.
         */
        void send(byte[] clientId) throws ClientException;
    }
}
