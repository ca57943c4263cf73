/*
 * Turns biometric events from the authentication layer into calls on a second callbacks object
 * that belongs to the caller. Each handler wraps its work in a Runnable and hands it to the
 * authenticator's dispatch method, so the outer callbacks run wherever dispatch runs them.
 * Successful input is wrapped and forwarded, while errors and outcomes become a status code plus a
 * message. Some messages come from decode, which XORs characters of a static table against a
 * per-index product of seed and a key.
 */
package util.biometric;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthInput;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthenticationCallbacks;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricResultCode;
import com.welrotec.idp.mobile.fasttrack.protector.BiometricAuthenticationStatus;

/**
 * Adapts the {@link com.welrotec.idp.mobile.fasttrack.protector.BiometricAuthenticationCallbacks} to
 * the {@link BiometricAuthenticationCallbacks} to be used by the {@link TokenDeviceAuthenticator}.
 * <br />
 * Each callback is dispatched through the {@link TokenDeviceAuthenticator}. A successful input is
 * wrapped using {@link AuthInputWrapper}; the other events are reported as authentication statuses.
 */
class BiometricCallbackAdapter implements BiometricAuthenticationCallbacks {

    /**
     * Character table read by decode; offset plus length for any call must stay within its bounds.
     */
    private static char[] encoded;
    /**
     * Multiplier that decode combines with each character index; the product is a long, and only
     * its low 16 bits survive the cast to char.
     */
    private static long seed;

    static {
        encoded = new char[]{};
        seed = 3531142229199225669L;
    }

    /**
     * Receives every forwarded result; it is called only from inside dispatched runnables, never
     * directly from a handler.
     */
    private final com.welrotec.idp.mobile.fasttrack.protector.BiometricAuthenticationCallbacks callbacks;
    /**
     * Used only for its dispatch method; the adapter never calls the authenticator in any other
     * way.
     */
    private final TokenDeviceAuthenticator<?> authenticator;
    
    /**
     * Stores both references as given, with no null checks, so a null here fails only when the
     * first event arrives.
     */
    BiometricCallbackAdapter(TokenDeviceAuthenticator<?> authenticator,
                             com.welrotec.idp.mobile.fasttrack.protector.BiometricAuthenticationCallbacks callbacks) {
        this.authenticator = authenticator;
        this.callbacks = callbacks;
    }
    
    
    /**
     * @see BiometricAuthenticationCallbacks#onSuccess(BiometricAuthInput)
     */
    @Override
    public void onSuccess(final BiometricAuthInput input) {
        // Wrapping happens before dispatch so the runnable captures a final wrapper rather than
        // the raw input.
        final AuthInputWrapper wrapper = new AuthInputWrapper(input);
        
        authenticator.dispatch(
            new Runnable() {
                @Override
                public void run() {
                    callbacks.onSuccess(wrapper);
                }
            }
        );
    }
    
    
    /**
     * @see BiometricAuthenticationCallbacks#onError(IdpException)
     */
    @Override
    public void onError(final IdpException exception) {
        // Error code 6216 gets its own status; every other error passes its message through.
        switch (exception.getCode()) {
            // The message for this status is built inside run, so decode executes at dispatch time
            // and not when onError is called.
            case BiometricResultCode.PERMANENTLY_KEY_INVALIDATED_EXCEPTION:
                authenticator.dispatch(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The sign comparison below reduces this volume to -1, 0 or 1 before
                            // it enters the key expression.
                            float maxVolume = AudioTrack.getMaxVolume();
                            callbacks.onAuthenticationStatus(BiometricAuthenticationStatus.BIOMETRIC_KEY_INVALIDATED,
                                    decode(158 + Color.blue(0),
                                            (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                                            31 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern());
                        };
                    }
                );
                // Without this break, control falls into default and a second, internal-error
                // status is dispatched for the same exception.
                break;

            // The exception's message goes through as is, so the receiver may get null if the
            // exception carries none.
            default:
                authenticator.dispatch(
                    new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAuthenticationStatus(BiometricAuthenticationStatus.BIOMETRIC_SDK_INTERNAL_ERROR, exception.getMessage());
                        };
                    }
                );
        };
    }
    
    
    /**
     * @see BiometricAuthenticationCallbacks#onAuthenticationError(int, CharSequence)
     */
    @Override
    public void onAuthenticationError(final int errorCode, final CharSequence errString) {
        // Codes 7 and 9 map to a blocked status, 5 and 10 to a canceled status; any other code is
        // forwarded unchanged in the status position with the platform's own text.
        switch (errorCode) {
            case 7:
            case 9:
                authenticator.dispatch(
                    new Runnable() {
                        @Override
                        public void run() {
                            callbacks.onAuthenticationStatus(BiometricAuthenticationStatus.BIO_AUTHENTICATION_BLOCKED,
                                    decode(117 + (ViewConfiguration.getScrollBarSize() >> 8),
                                            (char) (ViewConfiguration.getFadingEdgeLength() >> 16),
                                            41 - TextUtils.getOffsetAfter("", 0)).intern());
                        }
                    }
                );
                // Each case ends in break, so exactly one runnable is dispatched per error.
                break;

            case 5:
            case 10:
                authenticator.dispatch(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Only the sign of this timeout (-1, 0 or 1) reaches decode's length
                            // argument.
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            callbacks.onAuthenticationStatus(BiometricAuthenticationStatus.BIOMETRIC_CANCELED,
                                    decode(75 + KeyEvent.getDeadChar(0, 0),
                                            (char) (16838469 + Color.rgb(0, 0, 0)),
                                            41 + (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)).intern());
                        }
                    }
                );
                break;

            default:
                authenticator.dispatch(
                    new Runnable() {
                        @Override
                        public void run() {
                            // The error code reuses the status parameter, so receivers see
                            // platform codes and status constants through the same method;
                            // errString must be non-null because toString is called on it here.
                            callbacks.onAuthenticationStatus(errorCode, errString.toString());
                        };
                    }
                );
        };
    }
    
    
    /**
     * @see BiometricAuthenticationCallbacks#onAuthenticationHelp(int, CharSequence)
     */
    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) { }
    
    
    /**
     * @see BiometricAuthenticationCallbacks#onAuthenticationSucceeded()
     */
    @Override
    public void onAuthenticationSucceeded() {
        // A success status with a decoded message is dispatched; no auth input is passed, unlike
        // onSuccess.
        authenticator.dispatch(
        new Runnable() {
            @Override
            public void run() {
            float complexToFloat = TypedValue.complexToFloat(0);
            callbacks.onAuthenticationStatus(BiometricAuthenticationStatus.BIO_AUTHENTICATION_SUCCESS,
                    decode(37 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                            (char) (54510 + (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)),
                            39 + android.os.Process.getGidForName("")).intern());
            }
        }
        );
    }
    
    
    /**
     * @see BiometricAuthenticationCallbacks#onAuthenticationFailed()
     */
    @Override
    public void onAuthenticationFailed() {
        authenticator.dispatch(
        new Runnable() {
            @Override
            public void run() {
            // These two values enter the decode arguments only through their signs.
            float maxVolume = AudioTrack.getMaxVolume();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            callbacks.onAuthenticationStatus(BiometricAuthenticationStatus.BIO_AUTHENTICATION_FAILED,
                    decode(-1 + (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                            (char) (21511 + (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                            37 - TextUtils.getOffsetBefore("", 0)).intern());
            }
        }
        );
    }

    /**
     * Builds a string of length characters by combining each table character with index times seed
     * and with key. For example, at index 2 the result is encoded[offset + 2] ^ (2 * seed) ^ key,
     * truncated to char. At index 0 the seed term is zero, so only key changes the first
     * character. Callers intern the result.
     */
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // The XOR is evaluated in long arithmetic because seed is long; the cast keeps only
            // the low 16 bits.
            chars[index] = (char) (encoded[offset + index] ^ index * seed ^ key);
        }
        return new String(chars);
    }

}
