/*
 * Callback pair for a fetch request: onFocusChange gets the RequestTypes.Session result, and
 * onEvent gets the ClientException on failure.
 */
package util.listeners;

import util.a.y.client.ClientException;
import util.secrets.RequestTypes;

/**
 * Receives the result of an asynchronous fetch request.
 */
public interface FocusListener {

    void onFocusChange(RequestTypes.Session result);

    /**
     * Called instead when the request failed.
     */
    void onEvent(ClientException failure);
}
