/*
 * Holds the JNA callback type that the native library invokes. JNA maps the arguments by position,
 * so their order and types must stay as declared, and the holder class is never instantiated.
 */
package util.crypto.core.bridge.callback;

import com.sun.jna.Callback;
import com.sun.jna.Pointer;

/**
 * The callbacks the native library calls into Java with.
 */
public final class CallbackBridge {

    private CallbackBridge() {
    }

    /**
     * Asks Java for the device fingerprint token: the library passes the device state and custom
     * data, and buffers for the token and its length.
     */
    public interface CallbackInterface extends Callback {
        int callback(Pointer state, int stateLength, Pointer customData, int customDataLength, Pointer salt,
                     Pointer saltLength, int isLegacy, int ignore);
    }
}
