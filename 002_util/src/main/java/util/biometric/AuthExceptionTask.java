/*
 * Forwards one IdpException to the onError method of the callbacks held by a BiometricAuthCallback
 * when run. The exception and callback are fixed at construction, and the task keeps no other
 * per-instance state; the static guard and phase counters are updated around the call.
 */
package util.biometric;

import com.welrotec.idp.mobile.core.IdpException;

class AuthExceptionTask implements Runnable {
    private static int guard = 0;
    private static int phase = 1;
    final IdpException exception;
    final BiometricAuthCallback callback;

    AuthExceptionTask(BiometricAuthCallback callback, IdpException exception) {
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public void run() {
        int i = 2 % 2;
        int i1 = phase;
        int i2 = -111;
        int i3 = -i2;
        int i4 = ((i1 | -i2) << 1) - ~-(~(i1 & i3) & (i1 | i3)) - 1;
        guard = i4 % 128;
        if (i4 % 2 != 0) {
        }
        // The callbacks receive the same exception object that was handed to the constructor.
        this.callback.callbacks.onError(this.exception);
        int i5 = guard;
        int i6 = ((i5 | 0x3b) << 1) - (i5 ^ 0x3b);
        phase = i6 % 128;
        switch (i6 % 2 == 0 ? 0 : 1) {
            case 1:
                return;
            default:
                try {
                    int length = ((Object[]) null).length;
                    return;
                } catch (Throwable failure) {
                    throw failure;
                }
        }
    }
}
