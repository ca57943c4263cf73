/*
 * Tells the callbacks held by a BiometricAuthCallback that an authentication attempt failed, with
 * no code or message attached. run computes phase from guard and picks a case by its parity, then
 * recomputes guard from phase.
 */
package util.biometric;

class AuthFailedTask implements Runnable {
    private static int guard = 0;
    private static int phase = 1;
    final BiometricAuthCallback callback;

    AuthFailedTask(BiometricAuthCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        int i = 2 % 2;
        int i1 = guard;
        int i2 = ((i1 | 0x49) << 1) - (i1 ^ 0x49);
        phase = i2 % 128;
        // Whichever case is taken, onAuthenticationFailed is reached exactly once, as the first
        // statement of that case.
        switch (i2 % 2 == 0 ? 94 : 91) {
            case 94:
                this.callback.callbacks.onAuthenticationFailed();
                try {
                    ((AuthFailedTask) null).superHashCode();
                    break;
                } catch (Throwable failure) {
                    throw failure;
                }
            default:
                this.callback.callbacks.onAuthenticationFailed();
                break;
        }
        int i3 = phase;
        int i4 = -9;
        int i5 = i3 ^ -i4;
        int i6 = -i4;
        int i7 = i3 ^ ~i6;
        int i8 = -((i3 & i6) << 1);
        int i9 = (i5 ^ -i8) + ((i5 & -i8) << 1);
        guard = i9 % 128;
        if (i9 % 2 != 0) {
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
