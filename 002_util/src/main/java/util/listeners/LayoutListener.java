/*
 * Callback pair for a registration request: onLayoutChange gets the RequestTypes.Payload result,
 * and onEvent gets the ClientException on failure.
 */
package util.listeners;

import util.a.y.client.ClientException;
import util.secrets.RequestTypes;

/**
 * Receives the result of an asynchronous registration request.
 */
public interface LayoutListener {

    void onLayoutChange(RequestTypes.Payload result);

    /**
     * Called instead when the request failed.
     */
    void onEvent(ClientException failure);
}
