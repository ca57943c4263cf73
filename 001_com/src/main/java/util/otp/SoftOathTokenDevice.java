/*
 * Computes one-time passwords from a stored soft OATH token with the ProtectorConfig it was opened
 * with. HOTPs and TOTPs come from a SoftOathDevice, and DCVs come from a DcvOathDevice built after
 * the token switches to its second key. Both devices are built lazily and cached for the life of
 * this object. OCRA OTPs and password hashes build a fresh SoftOathDevice on each call. Every
 * SecureString result is copied out and then wiped in a finally block.
 */
package util.otp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.oath.DcvvSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.HotpSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathTokenDevice;
import com.welrotec.idp.mobile.fasttrack.protector.oath.TotpSettings;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.oath.DcvOathDevice;
import com.welrotec.idp.mobile.otp.oath.soft.DualSeedSoftOathToken;

import util.biometric.AuthInputWrapper;
import util.biometric.ProtectorConfig;
import util.biometric.TokenDeviceAuthenticator;
import util.device.probe.UtcClock;
import util.fasttrack.bridge.ArgChecks;
import util.fasttrack.bridge.FastTrackMapper;
import util.oath.settings.DcvOathSettings;
import util.oath.settings.DeviceStorage;
import util.oath.settings.SoftOathDevice;
import util.oath.settings.SoftOathDeviceImpl;
import util.oath.settings.SoftOathSettingsImpl;

/**
 * OATH OTP generator for a soft token (the OATH twin of util.cap.soft.SoftCapTokenDevice). The
 * OTP type of its configuration decides what {@link #getOtp} computes: a HOTP, a TOTP or a DCV. An OCRA
 * OTP is computed with the suite given to each call. Each operation has a PIN overload, which
 * wraps the PIN and wipes it afterwards, and an overload taking a ready-made auth input.
 */
public class SoftOathTokenDevice extends TokenDeviceAuthenticator<OathProtectorImpl> implements OathTokenDevice {

    private final ProtectorConfig config;
    /**
     * One clock is shared by every device this object builds, so HOTP, TOTP, DCV and OCRA
     * computations all read time from the same source.
     */
    private final UtcClock clock = new UtcClock();
    /**
     * Both devices stay null until the first HOTP/TOTP or DCV request. getLastOtpLifeSpan reads
     * them to tell which kind of OTP was produced.
     */
    private SoftOathDevice oathDevice;
    private DcvOathDevice dcvDevice;

    public SoftOathTokenDevice(Token token, OathProtectorImpl protector, ProtectorConfig config) {
        super(token, protector);
        tokenName = this.token.getName();
        this.config = config;
    }

    @Override
    public MobileProtector.OtpType getType() {
        return config.getOtpType();
    }

    @Override
    public String getOtp(@NonNull String pin) throws FastTrackException {
        ArgChecks.requireString(pin);
        AuthInputWrapper input = new AuthInputWrapper(authFactory.createAuthInput(pin));
        try {
            return getOtp(input);
        } finally {
            input.wipe();
        }
    }

    @Override
    public String getOtp(@NonNull ProtectorAuthInput input) throws FastTrackException {
        ArgChecks.requireInput(input);
        ArgChecks.requireReady();
        // The cast requires an AuthInputWrapper, as built by the PIN overloads. Any other
        // ProtectorAuthInput implementation throws ClassCastException.
        AuthInput authInput = ((AuthInputWrapper) input).getAuthInput();
        SecureString result = null;
        try {
            // The config's OTP type picks the computation. OCRA needs the suite and challenge
            // arguments of getOcraOtp, so an OCRA config falls to default and fails with
            // OTP_GENERATION_FAILURE.
            switch (config.getOtpType()) {
                case HOTP:
                    result = device().getHotp(authInput);
                    break;
                case TOTP:
                    result = device().getTotp(authInput);
                    break;
                case DCVV:
                    result = dcvDevice().getDcv(authInput);
                    break;
                default:
                    throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, (String) null);
            }
            // The caller gets a String copy. The SecureString itself is wiped in finally, whether
            // or not the conversion succeeded.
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
    public int getLastOtpLifeSpan() {
        // A DCV lifespan takes precedence once a DCV device exists. Before any OTP has been
        // computed both devices are null, so the result is Integer.MAX_VALUE.
        if (dcvDevice != null) {
            return dcvDevice.getLastDcvLifespan();
        }
        return oathDevice == null ? Integer.MAX_VALUE : oathDevice.getLastOtpLifespan();
    }

    @Override
    public String getOcraOtp(@NonNull String pin, @NonNull String suite, @Nullable String challenge,
                             @Nullable byte[] pinHash, @Nullable String sessionInfo) throws FastTrackException {
        ArgChecks.requireString(pin);
        AuthInputWrapper input = new AuthInputWrapper(authFactory.createAuthInput(pin));
        try {
            return getOcraOtp(input, suite, challenge, pinHash, sessionInfo);
        } finally {
            input.wipe();
        }
    }

    @Override
    public String getOcraOtp(@NonNull ProtectorAuthInput input, @NonNull String suite, @Nullable String challenge,
                             @Nullable byte[] pinHash, @Nullable String sessionInfo) throws FastTrackException {
        ArgChecks.requireInput(input);
        ArgChecks.requireString(suite);
        ArgChecks.requireReady();
        SecureString result = null;
        try {
            // A new device is built on each call, so the suite passed in replaces the one in the
            // config. Only the start time comes from the config's OCRA settings.
            SoftOathDevice device = new SoftOathDevice((DeviceStorage) token,
                    ocraSettings(suite, config.getOcraSettings().getStartTime()), clock);
            // Each absent optional input is passed as null, and the third argument is always null.
            // The PIN hash is cloned before wrapping, so the caller's array is never handed to the
            // secure container.
            result = device.getOcraOtp(((AuthInputWrapper) input).getAuthInput(),
                    challenge == null ? null : secureStrings.fromString(challenge),
                    null,
                    pinHash == null ? null : secureStrings.createByteArray(pinHash.clone(), true),
                    sessionInfo == null ? null : secureStrings.fromString(sessionInfo));
            return result.toString();
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.OTP_GENERATION_FAILURE, e);
        } finally {
            if (result != null) {
                result.wipe();
            }
        }
    }

    @NonNull
    @Override
    public byte[] getOcraPasswordHash(@NonNull String pin) {
        ArgChecks.requireString(pin);
        SecureString hash = null;
        try {
            // This method does not call requireReady. A core failure becomes an
            // IllegalStateException, not a FastTrackException, and a null hash is returned as an
            // empty array.
            SoftOathDevice device = new SoftOathDevice((DeviceStorage) token,
                    ocraSettings(config.getOcraSettings().getOcraSuite(), config.getOcraSettings().getStartTime()),
                    clock);
            hash = device.getOcraPasswordHash(secureStrings.fromString(pin));
            return hash == null ? new byte[0] : hash.toByteArray();
        } catch (IdpException e) {
            throw new IllegalStateException(e);
        } finally {
            if (hash != null) {
                hash.wipe();
            }
        }
    }

    /**
     * The device computing the HOTPs and TOTPs, made on first use from the settings of the
     * configuration.
     */
    private SoftOathDevice device() throws IdpException {
        if (oathDevice == null) {
            SoftOathSettingsImpl settings = new SoftOathSettingsImpl();
            // Only the fields of the config's type are filled. getOtp calls this only for HOTP and
            // TOTP, so the else branch covers TOTP.
            if (config.getOtpType() == MobileProtector.OtpType.HOTP) {
                HotpSettings hotp = config.getHotpSettings();
                settings.setHotpLength(hotp.getLength());
                settings.setHotpHashAlgorithm(FastTrackMapper.toHashAlgorithm(hotp.getHashAlgorithm()));
            } else {
                TotpSettings totp = config.getTotpSettings();
                settings.setTotpLength(totp.getLength());
                settings.setTotpHashAlgorithm(FastTrackMapper.toHashAlgorithm(totp.getHashAlgorithm()));
                settings.setTotpTimestepSize(totp.getTimeStepSize());
                settings.setTotpTimestepType(FastTrackMapper.toTimestepType(totp.getTimeStepType()));
                settings.setTotpStartTime(totp.getStartTime());
            }
            oathDevice = new SoftOathDevice((DeviceStorage) token, settings, clock);
        }
        return oathDevice;
    }

    /**
     * The device computing the dynamic CVVs, made on first use from the DCVV settings of the
     * configuration, once the second seed of the dual seed token (the DCV seed) is selected.
     */
    private DcvOathDevice dcvDevice() throws IdpException {
        if (dcvDevice == null) {
            DcvvSettings dcvv = config.getDcvvSettings();
            DcvOathSettings settings = new DcvOathSettings();
            settings.setDcvLength(dcvv.getLength());
            settings.setDcvHashAlgorithm(FastTrackMapper.toHashAlgorithm(dcvv.getHashAlgorithm()));
            settings.setDcvTimeSetting(dcvv.getTimeStepSize(), FastTrackMapper.toTimestepType(dcvv.getTimeStepType()));
            settings.setDcvStartTime(dcvv.getStartTime());
            ((DualSeedSoftOathToken) token).selectKey(1);
            dcvDevice = new SoftOathDeviceImpl((DeviceStorage) token, settings, clock);
        }
        return dcvDevice;
    }

    /**
     * The OCRA settings of a suite; the time steps count from the start time of the OCRA
     * settings of the configuration.
     */
    private SoftOathSettingsImpl ocraSettings(String suite, long startTime) {
        SoftOathSettingsImpl settings = new SoftOathSettingsImpl();
        settings.setOcraSuite(secureStrings.fromString(suite));
        // The timestep type and size are read back from the fresh settings object, so they keep
        // its defaults and only the start time is changed.
        settings.setOcraTimeSettings(settings.getOcraTimestepType(), settings.getOcraTimestepSize(), startTime);
        return settings;
    }
}
