/*
 * Carries one authentication error, an integer code and its message, to the callbacks held by a
 * BiometricAuthCallback, packaged as a Runnable so it is delivered on whatever thread runs it. The
 * static guard and phase counters are rewritten before and after the call, but their parity checks
 * have empty bodies, so delivery never depends on them.
 */
package util.biometric;

class AuthErrorTask implements Runnable {
    private static int guard = 0;
    private static int phase = 1;
    final int errorCode;
    final CharSequence errorMessage;
    final BiometricAuthCallback callback;

    AuthErrorTask(BiometricAuthCallback callback, int errorCode, CharSequence errorMessage) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        int i = 2 % 2;
        int i1 = phase;
        int i2 = ~(i1 & 0x35) & (i1 | 0x35);
        int i3 = -((i1 & 0x35) << 1);
        int i4 = ((i2 | -i3) << 1) - (i2 ^ -i3);
        guard = i4 % 128;
        if (i4 % 2 != 0) {
        }
        this.callback.callbacks.onAuthenticationError(this.errorCode, this.errorMessage);
        int i5 = guard;
        int i6 = -9;
        int i7 = -i6;
        int i8 = i5 & ~i7 | i7 & ~i5;
        int i9 = -((i5 & -i6) << 1);
        int i10 = (i8 & -i9) + (i8 | -i9);
        phase = i10 % 128;
        if (i10 % 2 == 0) {
        }
    }
}
