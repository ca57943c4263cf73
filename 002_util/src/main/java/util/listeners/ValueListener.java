/*
 * Callback pair for reading notification profiles: onValueChange gets the RequestTypes.Lookup
 * result, and onEvent gets the ClientException on failure.
 */
package util.listeners;

import util.a.y.client.ClientException;
import util.secrets.RequestTypes;

/**
 * Receives the result of an asynchronous read of notification profiles.
 */
public interface ValueListener {

    void onValueChange(RequestTypes.Lookup result);

    /**
     * Called instead when the request failed.
     */
    void onEvent(ClientException failure);
}
