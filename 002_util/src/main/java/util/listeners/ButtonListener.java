/*
 * Callback pair for an acknowledgment request: onButtonPress takes the RequestTypes.Base result on
 * success and onEvent takes the ClientException on failure.
 */
package util.listeners;

import util.a.y.client.ClientException;
import util.secrets.RequestTypes;

/**
 * Receives the result of an asynchronous acknowledgment request.
 */
public interface ButtonListener {

    void onButtonPress(RequestTypes.Base result);

    /**
     * Called instead when the request failed.
     */
    void onEvent(ClientException failure);
}
