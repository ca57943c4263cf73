/*
 * Passes a stored IdpAuthException to a BiometricAuthenticationCallbacks onError when run, as a
 * Runnable that can be handed to a thread or executor. The static counters are shared by all
 * instances.
 */
package util.biometric;

import com.welrotec.idp.mobile.authentication.IdpAuthException;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthenticationCallbacks;

class ErrorCallbackRunner implements Runnable {

    final BiometricAuthAdapter owner;

    final BiometricAuthenticationCallbacks callbacks;

    final IdpAuthException error;

    // state counters that pick between equivalent code paths
    private static int sequence = 0;
    private static int cursor = 1;


    ErrorCallbackRunner(BiometricAuthAdapter owner, BiometricAuthenticationCallbacks callbacks, IdpAuthException e) {
        this.owner = owner;
        this.callbacks = callbacks;
        this.error = e;
    }

    @Override
    public void run() {
        int step = sequence + 51;
        cursor = step % 128;
        // sequence is never written here, so step is 51, odd, and run reaches the onError call
        // below and returns.
        if (step % 2 == 0) {
            callbacks.onError(error);
            // deliberate fault on this counter state
            throw new NullPointerException();
        }
        callbacks.onError(error);
        step = sequence + 83;
        cursor = step % 128;
    }
}
