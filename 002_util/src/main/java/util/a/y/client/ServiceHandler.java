/*
 * Twelve message requests in blocking and listener-based pairs, each with a With variant that
 * takes a ParamMap. OobMessageService uses only dispatchWith to fetch, registerWith to send and
 * bindWith to acknowledge, always passing the client ID bytes as the key.
 */
package util.a.y.client;

import util.listeners.ButtonListener;
import util.listeners.FocusListener;
import util.listeners.StateListener;
import util.secrets.Blob;
import util.secrets.ParamMap;
import util.secrets.RequestTypes;

/**
 * The message requests of a client: fetch, send and acknowledge, each blocking or asynchronous.
 * The key is the client ID.
 */
public interface ServiceHandler {

    RequestTypes.Session query(byte[] key, String type, int limit) throws ClientException;

    RequestTypes.Session queryWith(byte[] key, String type, int limit, ParamMap params) throws ClientException;

    /**
     * Listener twin of query; OobMessageService calls dispatchWith with a null type for fetches by
     * timeout and a limit of 0 for fetches by type.
     */
    void dispatch(byte[] key, String type, int limit, FocusListener callback);

    void dispatchWith(byte[] key, String type, int limit, FocusListener callback, ParamMap params);

    RequestTypes.Auth resolve(byte[] key, Blob content, String type, String service) throws ClientException;

    RequestTypes.Auth resolveWith(byte[] key, Blob content, String type, String service, ParamMap params) throws ClientException;

    void register(byte[] key, Blob content, String type, String service, StateListener callback);

    void registerWith(byte[] key, Blob content, String type, String service, StateListener callback, ParamMap params);

    RequestTypes.Base fetch(byte[] key, String label) throws ClientException;

    RequestTypes.Base fetchWith(byte[] key, String label, ParamMap params) throws ClientException;

    void bind(byte[] key, String label, ButtonListener callback);

    /**
     * OobMessageService passes the ID of the message being acknowledged as the label.
     */
    void bindWith(byte[] key, String label, ButtonListener callback, ParamMap params);
}
