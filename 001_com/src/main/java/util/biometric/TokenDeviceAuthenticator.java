/*
 * Implements the PIN and biometric parts of TokenDevice on top of a Token. Each method that takes
 * a String wraps it in an AuthInputWrapper, delegates to the ProtectorAuthInput overload and wipes
 * the wrapper in a finally block, so the PIN is cleared whether the work succeeds or throws. The
 * ProtectorAuthInput overloads unwrap the input, check the platform service where needed and call
 * the token, turning IdpException into FastTrackException. Authentication requests go to the
 * service's container with adapters that receive this object, whose dispatch posts to the main
 * thread.
 */
package util.biometric;

import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.authentication.AuthenticationModule;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthService;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthService;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricResultCode;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthService;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleException;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.BioFingerprintAuthenticationCallbacks;
import com.welrotec.idp.mobile.fasttrack.protector.BiometricAuthenticationCallbacks;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.TokenDevice;
import com.welrotec.idp.mobile.otp.Token;

import util.fasttrack.bridge.ArgChecks;

/**
 * Base of the FastTrack token devices (CAP and OATH): the PIN change and the biometric /
 * fingerprint switches common to every {@link TokenDevice}, done on the wrapped {@link Token}.
 * Callbacks to the application are dispatched on the main thread.
 *
 * @param <P> the protector that created the device; it keeps the device settings.
 */
public abstract class TokenDeviceAuthenticator<P> implements TokenDevice {

    protected final Token token;
    protected String tokenName;
    protected final P settingsStore;
    protected final PinAuthService authFactory;
    protected final SecureContainerFactory secureStrings;

    /**
     * Bound to the main looper when the object is built, so posts land on the main thread
     * whichever thread constructs the device or calls dispatch.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected TokenDeviceAuthenticator(@NonNull Token token, @NonNull P protector) {
        this.token = token;
        this.settingsStore = protector;
        // One PIN service per device; in this class it only turns PIN strings into auth inputs.
        this.authFactory = PinAuthService.create(AuthenticationModule.create());
        this.secureStrings = IdpCore.getInstance().getSecureContainerFactory();
    }

    /**
     * Runs a callback to the application on the main thread.
     */
    void dispatch(Runnable runnable) {
        // Posts and returns at once; the runnable runs later on the main thread, so a callback
        // never runs inside the method that posted it.
        handler.post(runnable);
    }

    /**
     * Lets package code that holds a TokenDeviceAuthenticator of any P post to that device's
     * handler.
     */
    static void dispatchCallback(TokenDeviceAuthenticator<?> owner, Runnable runnable) {
        owner.dispatch(runnable);
    }

    @Override
    public void changePin(@NonNull String oldPin, @NonNull String newPin) throws FastTrackException {
        // Both strings are checked before either is wrapped, so a bad argument leaves nothing to
        // wipe.
        ArgChecks.requireString(oldPin);
        ArgChecks.requireString(newPin);
        AuthInputWrapper oldInput = new AuthInputWrapper(authFactory.createAuthInput(oldPin));
        AuthInputWrapper newInput = new AuthInputWrapper(authFactory.createAuthInput(newPin));
        // The finally wipes both inputs even when the change fails, for example with
        // OTP_PIN_RULE_VIOLATION.
        try {
            changePin(oldInput, newInput);
        } finally {
            oldInput.wipe();
            newInput.wipe();
        }
    }

    @Override
    public void changePin(@NonNull ProtectorAuthInput oldPin, @NonNull ProtectorAuthInput newPin)
            throws FastTrackException {
        ArgChecks.requireInput(oldPin);
        ArgChecks.requireInput(newPin);
        // Runs after the input checks, so a bad argument is reported before the readiness check.
        ArgChecks.requireReady();
        try {
            // The casts need a ProtectorAuthInput that is an AuthInputWrapper around a
            // PinAuthInput, as the String overload builds; any other implementation ends in
            // ClassCastException rather than FastTrackException.
            token.changePin((PinAuthInput) ((AuthInputWrapper) oldPin).getAuthInput(),
                    (PinAuthInput) ((AuthInputWrapper) newPin).getAuthInput());
        } catch (PinRuleException e) {
            throw new FastTrackException(FastTrackException.OTP_PIN_RULE_VIOLATION, e);
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @Override
    @Deprecated
    public boolean isBioFingerprintModeActivated() {
        // Any failure to query the token reads as not activated instead of throwing.
        try {
            return token.isAuthModeActive(bioFingerprintService().getBioAuthMode());
        } catch (IdpException e) {
            return false;
        }
    }

    @Override
    @Deprecated
    public void activateBioFingerprintMode(@NonNull String pin) throws FastTrackException {
        ArgChecks.requireString(pin);
        AuthInputWrapper input = new AuthInputWrapper(authFactory.createAuthInput(pin));
        try {
            activateBioFingerprintMode(input);
        } finally {
            input.wipe();
        }
    }

    @Override
    @Deprecated
    public void activateBioFingerprintMode(@NonNull ProtectorAuthInput pin) throws FastTrackException {
        ArgChecks.requireInput(pin);
        BioFingerprintAuthService service = bioFingerprintService();
        // Support is checked before configuration, so a device without the hardware reports
        // NOT_SUPPORTED even though it is also unconfigured; both checks come before the token is
        // touched.
        if (!service.isSupported()) {
            throw new FastTrackException(FastTrackException.BIO_FINGERPRINT_NOT_SUPPORTED, (String) null);
        }
        if (!service.isConfigured()) {
            throw new FastTrackException(FastTrackException.BIO_FINGERPRINT_NOT_CONFIGURED, (String) null);
        }
        try {
            // The PIN input authorises turning the mode on; the cast expects an AuthInputWrapper.
            token.activateAuthMode(service.getBioAuthMode(), ((AuthInputWrapper) pin).getAuthInput());
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @Override
    @Deprecated
    public void deActivateBioFingerprintMode() throws FastTrackException {
        try {
            token.deactivateAuthMode(bioFingerprintService().getBioAuthMode());
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @Override
    @Deprecated
    public void authenticateWithBioFingerprint(@NonNull CancellationSignal cancellationSignal,
                                               @NonNull BioFingerprintAuthenticationCallbacks authenticationCallbacks) {
        // Returns at once; results come back through the adapter, which receives this device
        // together with the application's callbacks.
        bioFingerprintService().getBioFingerprintContainer().authenticateUser(token, cancellationSignal,
                new FingerprintCallbackAdapter(this, authenticationCallbacks));
    }

    @Override
    public boolean isBiometricModeActivated() {
        try {
            // As in the fingerprint check, an IdpException yields false.
            return token.isAuthModeActive(biometricService().getAuthMode());
        } catch (IdpException e) {
            return false;
        }
    }

    @Override
    public void activateBiometricMode(@NonNull String pin) throws FastTrackException {
        ArgChecks.requireString(pin);
        AuthInputWrapper input = new AuthInputWrapper(authFactory.createAuthInput(pin));
        try {
            activateBiometricMode(input);
        } finally {
            input.wipe();
        }
    }

    @Override
    public void activateBiometricMode(@NonNull ProtectorAuthInput pin) throws FastTrackException {
        ArgChecks.requireInput(pin);
        BiometricAuthService service = biometricService();
        // Maps canAuthenticate: success goes on, the two known errors get their own codes, and any
        // other result code is reported as BIOMETRIC_NO_HARDWARE.
        switch (service.canAuthenticate()) {
            case BiometricResultCode.BIOMETRIC_SUCCESS:
                break;
            case BiometricResultCode.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                throw new FastTrackException(FastTrackException.BIOMETRIC_HW_UNAVAILABLE, (String) null);
            case BiometricResultCode.BIOMETRIC_ERROR_NONE_ENROLLED:
                throw new FastTrackException(FastTrackException.BIOMETRIC_NOT_ENROLLED, (String) null);
            default:
                throw new FastTrackException(FastTrackException.BIOMETRIC_NO_HARDWARE, (String) null);
        }
        // Reached only after BIOMETRIC_SUCCESS, so the token is never changed when the platform
        // cannot authenticate.
        try {
            token.activateAuthMode(service.getAuthMode(), ((AuthInputWrapper) pin).getAuthInput());
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @Override
    public void deActivateBiometricMode() throws FastTrackException {
        try {
            // Unlike activation, no platform check comes first, so deactivation is attempted
            // whatever canAuthenticate would report.
            token.deactivateAuthMode(biometricService().getAuthMode());
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @Override
    public void authenticateWithBiometric(@NonNull String title, @Nullable String subtitle,
                                          @Nullable String description, @NonNull String cancelText,
                                          @NonNull CancellationSignal cancellationSignal,
                                          @NonNull BiometricAuthenticationCallbacks authenticationCallbacks) {
        // Subtitle and description may be null; they and the cancel text are passed through
        // unchanged.
        biometricService().getBiometricContainer().authenticateUser(token, title, subtitle, description,
                cancelText, cancellationSignal, new BiometricCallbackAdapter(this, authenticationCallbacks));
    }

    /**
     * Calls create on every use, since this class keeps no service field.
     */
    private static BioFingerprintAuthService bioFingerprintService() {
        return BioFingerprintAuthService.create(AuthenticationModule.create());
    }

    private static BiometricAuthService biometricService() {
        return BiometricAuthService.create(AuthenticationModule.create());
    }
}
