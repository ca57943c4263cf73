/*
 * Generates CAP one-time passwords in modes 1, 2, 2 with transaction data, and 3 by delegating to
 * a soft CAP device from the OTP library. Each mode has two entry points. The PIN variant builds a
 * PIN auth input, wraps it, calls the auth-input variant and wipes the wrapper afterwards. The
 * auth-input variant validates its arguments, turns string arguments into SecureString values,
 * asks the device for the OTP and returns it as a plain String. It wipes the SecureString result
 * and maps library IdpException failures to FastTrackException.
 */
package util.cap.soft;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapSettings;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDevice;
import com.welrotec.idp.mobile.otp.OtpModule;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.cap.CapDevice;
import com.welrotec.idp.mobile.otp.cap.CapFactory;
import com.welrotec.idp.mobile.otp.cap.CapService;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import util.biometric.AuthInputWrapper;
import util.biometric.TokenDeviceAuthenticator;
import util.fasttrack.bridge.ArgChecks;

/**
 * Fields such as token, tokenName, settingsStore, authFactory and secureStrings are not declared
 * here, so they come from the TokenDeviceAuthenticator superclass, which is bound to the shared
 * CapProtectorImpl instance.
 */
public class SoftCapTokenDevice extends TokenDeviceAuthenticator<CapProtectorImpl> implements CapTokenDevice {

    /**
     * Set once in whichever constructor runs; every OTP method and both mode-1 requirement queries
     * go through this device.
     */
    private final CapDevice capDevice;

    /**
     * Uses settings already stored for this token, looked up by name, so tokenName must be
     * assigned before loadSettings runs. The token must be a SoftCapToken or the cast throws
     * ClassCastException.
     */
    public SoftCapTokenDevice(Token token) throws FastTrackException {
        super(token, CapProtectorImpl.instance());
        tokenName = this.token.getName();
        CapFactory capFactory = CapService.create(OtpModule.create())
                .getFactory();
        try {
            SoftCapSettings settings = settingsStore.loadSettings(tokenName);
            capDevice = capFactory.createSoftCapDevice((SoftCapToken) this.token, settings);
        } catch (IdpException e) {
            // Failures from loading settings or creating the device surface as INTERNAL_ERROR, so
            // no instance exists without a device.
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    /**
     * Builds new soft CAP settings by copying CDOL, CID, IAD, IAF, IPB and MAC padding from the
     * given settings, and hands them straight to the device without going through settingsStore.
     */
    public SoftCapTokenDevice(Token token, CapSettings settings) throws FastTrackException {
        super(token, CapProtectorImpl.instance());
        tokenName = this.token.getName();
        CapFactory capFactory = CapService.create(OtpModule.create()).getFactory();
        try {
            SoftCapSettings softCapSettings = capFactory.createSoftCapSettings();
            softCapSettings.setCdol(settings.getCdol());
            softCapSettings.setCid(settings.getCid());
            softCapSettings.setIad(settings.getIad());
            softCapSettings.setIaf(settings.getIaf());
            softCapSettings.setIpb(settings.getIpb());
            softCapSettings.setMacPadding(settings.getMacPadding());
            capDevice = capFactory.createSoftCapDevice((SoftCapToken) this.token, softCapSettings);
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @Override
    public MobileProtector.OtpType getType() {
        return MobileProtector.OtpType.CAP;
    }

    @Override
    public String getOtpMode1(@NonNull String pin, @NonNull String challenge, @Nullable String holder,
                              @Nullable Currency currency) throws FastTrackException {
        // Both the PIN and the challenge are checked here, before any auth input is created from
        // the PIN.
        ArgChecks.requireString(pin);
        ArgChecks.requireString(challenge);
        PinAuthInput authInput = authFactory.createAuthInput(pin);
        AuthInputWrapper input = new AuthInputWrapper(authInput);

        try {
            return getOtpMode1(input, challenge, holder, currency);
        } finally {
            // Runs whether the delegate returns or throws, so the PIN-derived input is always
            // wiped once the OTP call ends.
            input.wipe();
        }
    }

    /**
     * The input must be an AuthInputWrapper, because it is cast below to reach the wrapped library
     * auth input; any other ProtectorAuthInput type fails with ClassCastException.
     */
    @Override
    public String getOtpMode1(@NonNull ProtectorAuthInput input, @NonNull String challenge,
                              @Nullable String holder, @Nullable Currency currency)
            throws FastTrackException {

        ArgChecks.requireInput(input);
        ArgChecks.requireString(challenge);
        SecureString challengeStr = null;
        SecureString holderStr = null;
        SecureString result = null;

        challengeStr = secureStrings.fromString(challenge);

        // The holder is optional; when it is null, null is passed on to the device.
        if (holder != null) {
            holderStr = secureStrings.fromString(holder);
        }

        // The readiness check runs after the SecureString values have been built and before the
        // device is called.
        ArgChecks.requireReady();

        try {
            result = capDevice.getOtpMode1(((AuthInputWrapper) input).getAuthInput(),
                    challengeStr, holderStr, currency);
            // The string is copied out before the finally block wipes the SecureString, so the
            // caller keeps a plain String while the secure copy is cleared.
            return result.toString();
        } catch (IdpException e) {
            // Any library error during generation is reported as OTP_GENERATION_FAILURE, with the
            // cause kept.
            throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
        } finally {
            // result stays null if the device threw, so the wipe is guarded.
            if (result != null) {
                result.wipe();
            }
        }
    }

    @Override
    public String getOtpMode2(@NonNull String pin) throws FastTrackException {
        ArgChecks.requireString(pin);
        PinAuthInput authInput = authFactory.createAuthInput(pin);
        AuthInputWrapper input = new AuthInputWrapper(authInput);

        try {
            return getOtpMode2(input);
        } finally {
            input.wipe();
        }
    }

    @Override
    public String getOtpMode2(@NonNull ProtectorAuthInput input) throws FastTrackException {
        ArgChecks.requireInput(input);
        ArgChecks.requireReady();
        SecureString result = null;

        try {
            // Mode 2 takes only the authentication input, with no challenge or transaction data.
            result = capDevice.getOtpMode2(((AuthInputWrapper) input).getAuthInput());
            return result.toString();
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
        } finally {
            if (result != null) {
                result.wipe();
            }
        }
    }

    @Override
    public String getOtpMode2Tds(@NonNull String pin, @NonNull List<String> tds)
            throws FastTrackException {
        ArgChecks.requireString(pin);
        ArgChecks.requireList(tds);
        PinAuthInput authInput = authFactory.createAuthInput(pin);
        AuthInputWrapper input = new AuthInputWrapper(authInput);

        try {
            return getOtpMode2Tds(input, tds);
        } finally {
            input.wipe();
        }
    }

    @Override
    public String getOtpMode2Tds(@NonNull ProtectorAuthInput input, @NonNull List<String> tds)
            throws FastTrackException {

        ArgChecks.requireInput(input);
        // The list passed to the device can be shorter than tds. For example, ["12", null, "34"]
        // becomes two SecureString entries, "12" and "34", so positions shift after a skipped
        // entry.
        List<SecureString> tdsStrings = new ArrayList<>();
        // null entries are skipped
        for (int i = 0; i < tds.size(); i++) {
            if (tds.get(i) != null) {
                tdsStrings.add(secureStrings.fromString(tds.get(i)));
            }
        }

        ArgChecks.requireReady();
        SecureString result = null;

        try {
            result = capDevice.getOtpMode2Tds(((AuthInputWrapper) input).getAuthInput(),
                    tdsStrings);
            return result.toString();
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
        } finally {
            if (result != null) {
                result.wipe();
            }
        }
    }

    @Override
    public String getOtpMode3(@NonNull String pin, @NonNull String challenge)
            throws FastTrackException {
        ArgChecks.requireString(pin);
        ArgChecks.requireString(challenge);
        PinAuthInput authInput = authFactory.createAuthInput(pin);
        AuthInputWrapper input = new AuthInputWrapper(authInput);

        try {
            return getOtpMode3(input, challenge);
        } finally {
            input.wipe();
        }
    }

    @Override
    public String getOtpMode3(@NonNull ProtectorAuthInput input, @NonNull String challenge)
            throws FastTrackException {
        ArgChecks.requireInput(input);
        ArgChecks.requireString(challenge);
        ArgChecks.requireReady();
        SecureString result = null;
        // The challenge is converted only after all three checks have passed.
        SecureString str = secureStrings.fromString(challenge);

        try {
            result = capDevice.getOtpMode3(((AuthInputWrapper) input).getAuthInput(), str);
            return result.toString();
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
        } finally {
            if (result != null) {
                result.wipe();
            }
        }
    }

    /**
     * Answered directly by the device, with no argument checks or exception mapping.
     */
    @Override
    public boolean isMode1AmountRequired() {
        return capDevice.isMode1AmountRequired();
    }

    @Override
    public boolean isMode1CurrencyRequired() {
        return capDevice.isMode1CurrencyRequired();
    }
}
