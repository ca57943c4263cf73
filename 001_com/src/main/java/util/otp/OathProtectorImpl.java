/*
 * Provisions and manages soft OATH tokens for one provisioning server. A builder fixes the server,
 * user, protocol, challenge, key material, TLS configuration and root policy. It passes the root
 * policy to the core and keeps the built protector in a static field. The protector is immutable:
 * its with methods return copies. Each public provision or lookup overload packs its settings into
 * a ProtectorConfig through config and calls one private method. Every token operation runs
 * ArgChecks.requireReady and IdpFastTrack.login, then delegates to a TokenManagerImpl. Results
 * come back as SoftOathTokenDevice objects that share the protector and config, and core errors
 * are rewrapped as FastTrackException.
 */
package util.otp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.fasttrack.DefaultSettings;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.oath.DcvvSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.HotpSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathTokenDeviceCreationCallback;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OcraSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.TotpSettings;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.oath.OathToken;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import util.biometric.ProtectorConfig;
import util.fasttrack.bridge.ArgChecks;
import util.fasttrack.bridge.FastTrackMapper;
import util.fasttrack.bridge.IdpFastTrack;
import util.otp.token.RootPolicyConfiguration;
import util.provisioning.ProvisioningSession;
import util.sdk.internal.callback.TokenManagerImpl;

/**
 * The OATH Mobile Protector: provisions soft OATH tokens on the provisioning server given to its
 * builder (see {@link TokenManagerImpl}) and opens them as {@link SoftOathTokenDevice}s. The
 * protector last built is the one {@link #getInstance()} returns.
 */
public class OathProtectorImpl implements OathMobileProtector {

    /**
     * Only OathProtectorBuilder.build assigns this, so it holds the most recently built protector.
     * Copies made by withDeviceFingerprintSource or withCustomHeaders are never stored here.
     */
    private static OathProtectorImpl instance;

    private final URL baseUrl;
    private final String user;
    private final ProvisioningProtocol provisioningProtocol;
    private final String challenge;
    private final byte[] publicKey;
    private final byte[] modulus;
    private final MobileTlsConfiguration tlsConfiguration;
    private final MobileFingerprintSource fingerprintSource;
    /**
     * Passed into every ProtectorConfig as its parameters. Provisioning then turns them into
     * secure containers for the session. It starts as the builder's default request headers.
     */
    private final Map<String, String> headers;
    /**
     * Each protector, including every copy made by a with method, creates its own TokenManagerImpl
     * instead of reusing the one of the protector it came from.
     */
    private final TokenManagerImpl tokenManager = new TokenManagerImpl();

    private OathProtectorImpl(URL baseUrl, String user, ProvisioningProtocol provisioningProtocol, String challenge,
                              byte[] publicKey, byte[] modulus, MobileTlsConfiguration tlsConfiguration,
                              MobileFingerprintSource fingerprintSource, Map<String, String> headers) {
        this.baseUrl = baseUrl;
        this.user = user;
        this.provisioningProtocol = provisioningProtocol;
        this.challenge = challenge;
        this.publicKey = publicKey;
        this.modulus = modulus;
        this.tlsConfiguration = tlsConfiguration;
        this.fingerprintSource = fingerprintSource;
        this.headers = headers;
    }

    /**
     * @return the OATH protector last built, or null if none was built.
     */
    public static OathMobileProtector getInstance() {
        return instance;
    }

    @NonNull
    @Override
    public OathMobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource deviceFingerprintSource) {
        // A new protector is returned instead of changing this one, so devices already opened keep
        // the old fingerprint source and the static instance is left as it was.
        ArgChecks.checkNotNull(deviceFingerprintSource);
        return new OathProtectorImpl(baseUrl, user, provisioningProtocol, challenge, publicKey, modulus,
                tlsConfiguration, deviceFingerprintSource, headers);
    }

    @NonNull
    @Override
    public OathMobileProtector withCustomHeaders(@NonNull Map<String, String> customHeaders) {
        ArgChecks.checkNotNull(customHeaders);
        // The caller's map is copied into a new HashMap, so later changes to that map do not reach
        // this protector.
        return new OathProtectorImpl(baseUrl, user, provisioningProtocol, challenge, publicKey, modulus,
                tlsConfiguration, fingerprintSource, new HashMap<>(customHeaders));
    }

    @Override
    public void provision(@NonNull String deviceName, @NonNull String activationCode,
                          @NonNull TotpSettings totpSettings,
                          @NonNull OathTokenDeviceCreationCallback tokenDeviceCallback) {
        // The public overloads differ only in the OTP type tag and the ProtectorConfig setter for
        // their settings. config rejects null settings before any provisioning starts.
        provision(deviceName, activationCode, config(OtpType.TOTP, totpSettings, ProtectorConfig::setTotpSettings),
                tokenDeviceCallback);
    }

    @Override
    public void provision(@NonNull String deviceName, @NonNull String activationCode,
                          @NonNull HotpSettings hotpSettings,
                          @NonNull OathTokenDeviceCreationCallback tokenDeviceCallback) {
        provision(deviceName, activationCode, config(OtpType.HOTP, hotpSettings, ProtectorConfig::setHotpSettings),
                tokenDeviceCallback);
    }

    @Override
    public void provision(@NonNull String deviceName, @NonNull String activationCode,
                          @NonNull OcraSettings ocraSettings,
                          @NonNull OathTokenDeviceCreationCallback tokenDeviceCallback) {
        provision(deviceName, activationCode, config(OtpType.OCRA, ocraSettings, ProtectorConfig::setOcraSettings),
                tokenDeviceCallback);
    }

    @Override
    public void provision(@NonNull String deviceName, @NonNull String activationCode,
                          @NonNull DcvvSettings dcvvSettings,
                          @NonNull OathTokenDeviceCreationCallback tokenDeviceCallback) {
        provision(deviceName, activationCode, config(OtpType.DCVV, dcvvSettings, ProtectorConfig::setDcvvSettings),
                tokenDeviceCallback);
    }

    private void provision(String deviceName, String activationCode, final ProtectorConfig config,
                           final OathTokenDeviceCreationCallback callback) {
        // The argument checks and requireReady throw directly to the caller. After that point
        // every outcome goes through callback: asynchronously from the token manager or
        // synchronously from the catch block.
        ArgChecks.checkString(deviceName);
        ArgChecks.checkString(activationCode);
        ArgChecks.checkNotNull(callback);
        ArgChecks.requireReady();
        // The activation code and the parameters are put into secure containers from this factory
        // instead of being handed to the session as plain strings.
        SecureContainerFactory secureStrings = IdpCore.getInstance().getSecureContainerFactory();
        try {
            // The session gets the version number of the mapped protocol, not the
            // ProvisioningProtocol value itself.
            ProvisioningSession session = new ProvisioningSession(secureStrings.fromString(activationCode), baseUrl,
                    user, FastTrackMapper.toProvisioningProtocol(provisioningProtocol).getVersion(), challenge,
                    publicKey, modulus);
            TlsConfiguration tls = FastTrackMapper.toTlsConfiguration(config.getTlsConfiguration());
            // When the mapping yields null, setTlsConfiguration is skipped and the session keeps
            // the TLS setting it was built with.
            if (tls != null) {
                session.setTlsConfiguration(tls);
            }
            session.setParameters(FastTrackMapper.convertSecureStrings(secureStrings, config.getParameters()));
            // The policy combines the default fail-if-invalid flag with the config's fingerprint
            // source. That source is the protector's default or the one set by
            // withDeviceFingerprintSource.
            DeviceFingerprintTokenPolicy policy = new DeviceFingerprintTokenPolicy(
                    DefaultSettings.BOOLEAN_FAIL_IF_INVALID, config.getFingerprintSource());
            // login comes before every token manager call in this class, here and in the lookup,
            // listing and removal methods.
            IdpFastTrack.login();
            // Only a DCVV config asks for a DUAL_SEED token, and HOTP, TOTP and OCRA ask for OTP.
            // SoftOathTokenDevice casts the token to DualSeedSoftOathToken when it computes DCVs,
            // so the capability must match the config type.
            tokenManager.createToken(deviceName, session, policy, config.getOtpType() == OtpType.DCVV
                            ? OathToken.TokenCapability.DUAL_SEED : OathToken.TokenCapability.OTP,
                    new TokenManager.TokenCreationCallback() {
                        @Override
                        public void onSuccess(Token token, Map<String, String> attributes) {
                            // The new device receives the same config, so the OTP type and
                            // settings it computes with are those used to provision the token.
                            callback.onSuccess(new SoftOathTokenDevice(token, OathProtectorImpl.this, config),
                                    attributes);
                        }

                        @Override
                        public void onError(IdpException error) {
                            // Asynchronous failures carry the same OTP_PROVISION_FAILURE code as
                            // synchronous ones below, with the core exception as cause.
                            callback.onError(new FastTrackException(FastTrackException.OTP_PROVISION_FAILURE, error));
                        }
                    });
        } catch (IdpException e) {
            callback.onError(new FastTrackException(FastTrackException.OTP_PROVISION_FAILURE, e));
        }
    }

    @Nullable
    @Override
    public SoftOathTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] usageKey,
                                              @NonNull TotpSettings totpSettings) throws FastTrackException {
        // The returned device computes OTPs from the settings given here, so callers pass the same
        // type and settings that the token was provisioned with.
        return getTokenDevice(deviceName, usageKey,
                config(OtpType.TOTP, totpSettings, ProtectorConfig::setTotpSettings));
    }

    @Nullable
    @Override
    public SoftOathTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] usageKey,
                                              @NonNull HotpSettings hotpSettings) throws FastTrackException {
        return getTokenDevice(deviceName, usageKey,
                config(OtpType.HOTP, hotpSettings, ProtectorConfig::setHotpSettings));
    }

    @Nullable
    @Override
    public SoftOathTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] usageKey,
                                              @NonNull OcraSettings ocraSettings) throws FastTrackException {
        return getTokenDevice(deviceName, usageKey,
                config(OtpType.OCRA, ocraSettings, ProtectorConfig::setOcraSettings));
    }

    @Nullable
    @Override
    public SoftOathTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] usageKey,
                                              @NonNull DcvvSettings dcvvSettings) throws FastTrackException {
        return getTokenDevice(deviceName, usageKey,
                config(OtpType.DCVV, dcvvSettings, ProtectorConfig::setDcvvSettings));
    }

    private SoftOathTokenDevice getTokenDevice(String deviceName, byte[] usageKey, ProtectorConfig config)
            throws FastTrackException {
        ArgChecks.checkString(deviceName);
        ArgChecks.requireReady();
        try {
            IdpFastTrack.login();
            // A null usageKey selects the one-argument getToken. Otherwise the key is passed
            // through to the token manager.
            Token token = usageKey == null ? tokenManager.getToken(deviceName)
                    : tokenManager.getToken(deviceName, usageKey);
            // An unknown device name yields null, not an exception. Only IdpException from the
            // core is turned into INTERNAL_ERROR.
            return token == null ? null : new SoftOathTokenDevice(token, this, config);
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @NonNull
    @Override
    public Set<String> getTokenDeviceNames() throws FastTrackException {
        ArgChecks.requireReady();
        try {
            IdpFastTrack.login();
            // The names come straight from the token manager. Core failures become INTERNAL_ERROR
            // like in the other lookups.
            return tokenManager.getTokenNames();
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @Override
    public boolean removeTokenDevice(@NonNull String deviceName) throws FastTrackException {
        ArgChecks.checkString(deviceName);
        ArgChecks.requireReady();
        try {
            IdpFastTrack.login();
            // The token manager's boolean is returned unchanged, so a false result reaches the
            // caller as false, not as an exception.
            return tokenManager.removeToken(deviceName);
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    /**
     * The options of a device of the given OTP type: the settings of that type are those given by
     * the caller (checked not null), the others keep their defaults.
     */
    private <T> ProtectorConfig config(OtpType otpType, T settings, BiConsumer<ProtectorConfig, T> setter) {
        ArgChecks.checkNotNull(settings);
        ProtectorConfig config = new ProtectorConfig(otpType);
        // The fingerprint source, TLS configuration and headers always come from this protector.
        // The setter then adds only the settings of the requested type.
        config.setFingerprintSource(fingerprintSource);
        config.setTlsConfiguration(tlsConfiguration);
        config.setParameters(headers);
        setter.accept(config, settings);
        return config;
    }

    /**
     * Builder of the OATH protector, created by FastTrack.getOathMobileProtectorBuilder.
     */
    public static class OathProtectorBuilder extends OathMobileProtector.Builder {

        private final URL baseUrl;
        private final String user;
        private final ProvisioningProtocol provisioningProtocol;
        private final String challenge;
        private final byte[] publicKey;
        private final byte[] modulus;
        /**
         * These defaults apply when withTlsConfiguration is never called. Each overload replaces
         * the stored value, so the last call wins.
         */
        private MobileTlsConfiguration tlsConfiguration = DefaultSettings.TLS_CONFIGURATION;
        /**
         * The root policy defaults to the token root policy of DefaultSettings until
         * withProtectorRootPolicy replaces it.
         */
        private RootPolicy rootPolicy = DefaultSettings.TOKEN_ROOT_POLICY;

        public OathProtectorBuilder(URL baseUrl, String user, ProvisioningProtocol provisioningProtocol,
                                    String challenge, byte[] publicKey, byte[] modulus) {
            this.baseUrl = baseUrl;
            this.user = user;
            this.provisioningProtocol = provisioningProtocol;
            this.challenge = challenge;
            // The key arrays are cloned, so later changes by the caller cannot alter protectors
            // built from this builder. A null array throws NullPointerException here.
            this.publicKey = publicKey.clone();
            this.modulus = modulus.clone();
        }

        @NonNull
        @Override
        public Builder withTlsConfiguration(@NonNull MobileTlsConfiguration tlsConfiguration) {
            ArgChecks.checkNotNull(tlsConfiguration);
            this.tlsConfiguration = tlsConfiguration;
            return this;
        }

        @NonNull
        @Override
        public Builder withTlsConfiguration(int predefinedTlsConfiguration) {
            // The integer overloads only wrap their arguments in a MobileTlsConfiguration and
            // delegate to the object overload, which does the null check.
            return withTlsConfiguration(new MobileTlsConfiguration(predefinedTlsConfiguration));
        }

        @NonNull
        @Override
        public Builder withTlsConfiguration(int predefinedTlsConfiguration, @NonNull X509Certificate[] pinnedCertificates,
                                            @NonNull MobileTlsConfiguration.Permit... permits) {
            return withTlsConfiguration(new MobileTlsConfiguration(predefinedTlsConfiguration, pinnedCertificates,
                    permits));
        }

        @NonNull
        @Override
        public Builder withTlsConfiguration(int predefinedTlsConfiguration,
                                            @NonNull X509Certificate[] pinnedCertificates) {
            return withTlsConfiguration(new MobileTlsConfiguration(predefinedTlsConfiguration, pinnedCertificates));
        }

        @NonNull
        @Override
        public Builder withProtectorRootPolicy(@NonNull RootPolicy rootPolicy) {
            ArgChecks.checkNotNull(rootPolicy);
            this.rootPolicy = rootPolicy;
            return this;
        }

        /**
         * Builds the protector; its root policy is handed to the core as the OTP configuration.
         */
        @NonNull
        @Override
        public OathMobileProtector build() {
            // The root policy is mapped to the core's token root policy and given to the core on
            // each build, before the protector is created.
            IdpCore.updateConfigurations(new RootPolicyConfiguration(FastTrackMapper.toTokenRootPolicy(rootPolicy)));
            // The fingerprint source and headers always start from DefaultSettings. The with
            // methods of the result change them. Assigning the static field makes getInstance
            // return this protector from now on.
            instance = new OathProtectorImpl(baseUrl, user, provisioningProtocol, challenge, publicKey, modulus,
                    tlsConfiguration, DefaultSettings.DEVICE_FINGERPRINT_SOURCE,
                    DefaultSettings.PROVISIONING_REQUEST_HEADERS);
            return instance;
        }
    }
}
