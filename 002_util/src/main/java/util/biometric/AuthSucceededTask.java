/*
 * Signals onAuthenticationSucceeded, with no arguments, to the callbacks held by a
 * BiometricAuthCallback when run. guard and phase get 0 and 1 in a static block instead of field
 * initialisers, which gives the same starting state as the other tasks in this package. run
 * rewrites guard from phase before the call and again after it.
 */
package util.biometric;

class AuthSucceededTask implements Runnable {
    private static int guard;
    private static int phase;
    final BiometricAuthCallback callback;

    static {
        guard = 0;
        phase = 1;
    }

    AuthSucceededTask(BiometricAuthCallback biometricAuthCallback) {
        this.callback = biometricAuthCallback;
    }

    @Override // java.lang.Runnable
    public void run() {
        int i = 2 % 2;
        int i1 = phase;
        int i2 = i1 ^ ~113;
        int i3 = i1 & 0x71;
        int i4 = i1 ^ 0x71 | i1 & 0x71;
        int i5 = (i3 ^ i4) + ((i3 & i4) << 1);
        guard = i5 % 128;
        if (i5 % 2 != 0) {
        }
        // The only call that reaches the callbacks; the counter arithmetic before it does not gate
        // it.
        this.callback.callbacks.onAuthenticationSucceeded();
        int i6 = phase;
        int i7 = -13;
        int i8 = -i7;
        int i9 = i6 & ~i8 | i8 & ~i6;
        int i10 = (i6 & -i7) << 1;
        int i11 = (i9 & i10) + (i9 | i10);
        guard = i11 % 128;
        switch (i11 % 2 != 0 ? 0 : 1) {
            case 1:
                return;
            default:
                try {
                    ((AuthSucceededTask) null).superHashCode();
                    return;
                } catch (Throwable failure) {
                    throw failure;
                }
        }
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
