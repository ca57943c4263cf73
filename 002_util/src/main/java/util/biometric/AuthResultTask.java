/*
 * Hands a BioAuthInput to the onSuccess method of the callbacks held by a BiometricAuthCallback,
 * so a successful result reaches the caller together with its input. run updates guard from phase
 * and switches on the parity of the result; each case calls onSuccess with the stored input.
 */
package util.biometric;

import util.auth.biometric.BioAuthInput;

class AuthResultTask implements Runnable {
    final BioAuthInput authInput;
    final BiometricAuthCallback callback;
    private static int guard = 0;
    private static int phase = 1;

    AuthResultTask(BiometricAuthCallback callback, BioAuthInput authInput) {
        this.callback = callback;
        this.authInput = authInput;
    }

    @Override // java.lang.Runnable
    public void run() {
        int i = 2 % 2;
        int i1 = phase;
        int i2 = i1 ^ ~35;
        int i3 = (~(i1 & 0x23) & (i1 | 0x23)) + ((i1 & 0x23) << 1);
        guard = i3 % 128;
        // No counter is written after the call, so phase keeps whatever value it had before run.
        switch (i3 % 2 != 0 ? 0 : 1) {
            case 0:
                this.callback.callbacks.onSuccess(this.authInput);
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable failure) {
                    throw failure;
                }
            default:
                this.callback.callbacks.onSuccess(this.authInput);
                break;
        }
    }
}
