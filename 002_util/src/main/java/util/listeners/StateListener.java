/*
 * Callback pair for a send request: onStateChange gets the RequestTypes.Auth result, and onEvent
 * gets the ClientException on failure.
 */
package util.listeners;

import util.a.y.client.ClientException;
import util.secrets.RequestTypes;

/**
 * Receives the result of an asynchronous send request.
 */
public interface StateListener {

    void onStateChange(RequestTypes.Auth result);

    /**
     * Called instead when the request failed.
     */
    void onEvent(ClientException failure);
}
