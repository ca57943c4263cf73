/*
 * Eight requests in four pairs, each pair a plain form and a With form that adds a ParamMap.
 * unwrap and sign block and throw ClientException; send and publish return nothing and report to a
 * listener.
 */
package util.a.y.client;

import java.util.List;

import util.listeners.ButtonReleaseListener;
import util.listeners.ValueListener;
import util.secrets.ParamMap;
import util.secrets.RequestTypes;

/**
 * The notification-profile requests of a client: read the profiles, or set them (an empty list
 * clears them), each blocking or asynchronous. The bytes are the client ID; a header is one
 * "channel:endpoint" profile.
 */
public interface RequestHandler {

    RequestTypes.Lookup unwrap(byte[] bytes) throws ClientException;

    RequestTypes.Lookup unwrapWith(byte[] bytes, ParamMap params) throws ClientException;

    void send(byte[] bytes, ValueListener listener);

    void sendWith(byte[] bytes, ValueListener listener, ParamMap params);

    /**
     * Unlike unwrap, the sign and publish pairs also take the list of header strings.
     */
    RequestTypes.Base sign(byte[] bytes, List<String> header) throws ClientException;

    RequestTypes.Base signWith(byte[] bytes, List<String> header, ParamMap params) throws ClientException;

    void publish(byte[] bytes, List<String> header, ButtonReleaseListener listener);

    void publishWith(byte[] bytes, List<String> header, ButtonReleaseListener listener, ParamMap params);
}
