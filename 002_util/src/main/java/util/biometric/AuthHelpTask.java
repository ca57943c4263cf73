/*
 * Passes one help event, a numeric code plus a message, to onAuthenticationHelp on the callbacks
 * held by a BiometricAuthCallback. The code and message are captured at construction, and each run
 * delivers them as given. Around the call, run derives phase from guard twice and switches on its
 * parity.
 */
package util.biometric;

class AuthHelpTask implements Runnable {
    private static int guard = 0;
    private static int phase = 1;
    final int helpCode;
    final CharSequence helpMessage;
    final BiometricAuthCallback callback;

    AuthHelpTask(BiometricAuthCallback callback, int helpCode, CharSequence helpMessage) {
        this.callback = callback;
        this.helpCode = helpCode;
        this.helpMessage = helpMessage;
    }

    @Override
    public void run() {
        int i = 2 % 2;
        int i1 = guard;
        int i2 = -19;
        int i3 = -i2;
        int i4 = ~(i1 & i3) & (i1 | i3);
        int i5 = (i1 & -i2) << 1;
        int i6 = (i4 & i5) + (i4 | i5);
        phase = i6 % 128;
        // Both cases make the identical onAuthenticationHelp call, so the help event is delivered
        // whichever parity the computed value has.
        switch (i6 % 2 == 0 ? 1 : 0) {
            case 1:
                this.callback.callbacks.onAuthenticationHelp(this.helpCode, this.helpMessage);
                try {
                    int i7 = 68 / 0;
                    break;
                } catch (Throwable failure) {
                    throw failure;
                }
            default:
                this.callback.callbacks.onAuthenticationHelp(this.helpCode, this.helpMessage);
                break;
        }
        // guard is not written anywhere in run, so this second update starts from the same guard
        // value as the first and simply overwrites phase.
        int i7 = guard;
        int i8 = -(~(0x65 & ~0) & (0x65 | 0xffffffff));
        int i9 = ((i7 | i8) << 1) - (i7 ^ i8) - 1;
        phase = i9 % 128;
        switch (i9 % 2 == 0 ? 46 : 37) {
            case 37:
                return;
            default:
                try {
                    ((AuthHelpTask) null).superHashCode();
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
