/*
 * Runs one profile update off the caller's thread, passing the requester's result to onButtonPress
 * and any failure to onEvent.
 */
package util.net.session;

import java.util.List;

import util.a.y.client.ClientException;
import util.listeners.ButtonReleaseListener;
import util.secrets.ParamMap;

/**
 * Runnable that sets the notification profiles through the requester and hands the result, or
 * the failure, to the listener.
 */
class PublishTask implements Runnable {
    private final Requester requester;
    private final byte[] body;
    private final List<String> headers;
    private final ParamMap params;
    private final ButtonReleaseListener listener;

    PublishTask(Requester requester, byte[] body, List<String> headers, ParamMap params, ButtonReleaseListener listener) {
        this.requester = requester;
        this.body = body;
        this.headers = headers;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.onButtonPress(requester.fetchWithHeaders(body, headers, params));
        } catch (ClientException e) {
            listener.onEvent(e);
        } catch (IllegalArgumentException e) {
            // Wrapping argument errors lets the listener see every expected failure as a
            // ClientException; other runtime exceptions are not caught here.
            listener.onEvent(new ClientException(e.getMessage()));
        }
    }
}
