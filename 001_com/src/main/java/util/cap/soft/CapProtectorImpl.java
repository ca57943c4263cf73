/*
 * Provisions, lists, opens and removes CAP tokens through the OTP module's CAP token manager, and
 * wraps each opened token as a SoftCapTokenDevice. The nested builder fixes the server URL, user,
 * protocol and RSA key, applies the token root policy to the core configuration, and stores the
 * new protector in the static field that both getInstance and instance return. Every token-manager
 * call is preceded by IdpFastTrack.login, and an IdpException from either becomes a
 * FastTrackException. Per-device CAP settings are kept as six comma-separated Base64 fields in
 * private shared preferences, keyed by device name. persistCapSettings writes them, and
 * loadSettings reads them back or falls back to the protector's own config.
 */
package util.cap.soft;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.fasttrack.DefaultSettings;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapSettings;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDevice;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapTokenDeviceCreationCallback;
import com.welrotec.idp.mobile.otp.OtpModule;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.cap.CapService;
import com.welrotec.idp.mobile.otp.cap.CapTokenManager;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import util.biometric.ProtectorConfig;
import util.fasttrack.bridge.ArgChecks;
import util.fasttrack.bridge.FastTrackMapper;
import util.fasttrack.bridge.IdpFastTrack;
import util.otp.token.RootPolicyConfiguration;
import util.provisioning.ProvisioningSession;

/**
 * The {@link CapMobileProtector} of FastTrack: provisions CAP tokens at the provisioning server it
 * was built for, through the CAP token manager of the OTP module, and opens them as
 * {@link SoftCapTokenDevice}s. The CAP settings of each device are kept in the application's
 * preferences under the device name. Built by {@link CapProtectorBuilder}; the last one built is
 * {@link #getInstance()}.
 */
public class CapProtectorImpl implements CapMobileProtector {

    /**
     * Name of the private SharedPreferences file that holds one CAP settings string per device
     * name.
     */
    private static final String SETTINGS = "util.cap.soft.settings";

    /**
     * Set only by CapProtectorBuilder.build. The copies returned by withDeviceFingerprintSource
     * and withCustomHeaders are never stored here, so getInstance keeps returning the protector
     * that was built.
     */
    private static CapProtectorImpl instance;

    private final URL baseUrl;
    private final String user;
    private final MobileProtector.ProvisioningProtocol provisioningProtocol;
    private final String rsaKeyId;
    /**
     * The builder has already cloned the caller's key arrays. The with* copies share these same
     * arrays by reference.
     */
    private final byte[] rsaExponent;
    private final byte[] rsaModulus;
    private final MobileFingerprintSource fingerprintSource;
    /**
     * Holds the fingerprint source, TLS configuration and custom headers. provision reads them
     * from here rather than from the fields, and loadSettings takes its fallback CAP settings from
     * it.
     */
    private final ProtectorConfig config;

    private CapProtectorImpl(URL baseUrl, String user, MobileProtector.ProvisioningProtocol provisioningProtocol,
                             String rsaKeyId, byte[] rsaExponent, byte[] rsaModulus,
                             MobileFingerprintSource fingerprintSource, MobileTlsConfiguration tlsConfiguration,
                             Map<String, String> headers) {
        this.baseUrl = baseUrl;
        this.user = user;
        this.provisioningProtocol = provisioningProtocol;
        this.rsaKeyId = rsaKeyId;
        this.rsaExponent = rsaExponent;
        this.rsaModulus = rsaModulus;
        this.fingerprintSource = fingerprintSource;
        // The config is always typed as CAP. headers may be null, which is what build passes, and
        // provision then skips the header conversion.
        this.config = new ProtectorConfig(MobileProtector.OtpType.CAP);
        config.setFingerprintSource(fingerprintSource);
        config.setTlsConfiguration(tlsConfiguration);
        config.setParameters(headers);
    }

    /**
     * @return the protector built last, or null if none was built.
     */
    public static CapMobileProtector getInstance() {
        return instance;
    }

    /**
     * @return the protector built last, or null if none was built.
     */
    public static CapProtectorImpl instance() {
        return instance;
    }

    @NonNull
    @Override
    public CapMobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource deviceFingerprintSource) {
        ArgChecks.checkNotNull(deviceFingerprintSource);
        // Returns a new protector that differs only in its fingerprint source. This one is left
        // unchanged, and the static instance still points at the built protector.
        return new CapProtectorImpl(baseUrl, user, provisioningProtocol, rsaKeyId, rsaExponent, rsaModulus,
                deviceFingerprintSource, config.getTlsConfiguration(), config.getParameters());
    }

    @NonNull
    @Override
    public CapMobileProtector withCustomHeaders(@NonNull Map<String, String> headers) {
        ArgChecks.checkNotNull(headers);
        // The header map is copied into a new HashMap, so later changes to the caller's map do not
        // reach this protector's requests.
        return new CapProtectorImpl(baseUrl, user, provisioningProtocol, rsaKeyId, rsaExponent, rsaModulus,
                fingerprintSource, config.getTlsConfiguration(), new HashMap<>(headers));
    }

    /**
     * Provisions a CAP token named after the device at the provisioning server; the device is
     * handed to the callback on the main thread.
     *
     * @param deviceName the name of the new token device.
     */
    @Override
    public void provision(@NonNull final String deviceName, @NonNull String activationCode,
                          @NonNull final CapSettings capSettings,
                          @NonNull final CapTokenDeviceCreationCallback tokenDeviceCallback) {
        // Every argument must be non-null, otherwise an IllegalArgumentException is thrown before
        // any work is done.
        ArgChecks.checkArgs(deviceName, activationCode, capSettings, tokenDeviceCallback);
        IdpCore core = IdpCore.getInstance();
        // The activation code is wrapped in a secure string from the core's container factory. The
        // FastTrack protocol enum is mapped to the version number that the session takes.
        ProvisioningSession configuration = new ProvisioningSession(
                core.getSecureContainerFactory().fromString(activationCode), baseUrl, user,
                FastTrackMapper.toProvisioningProtocol(provisioningProtocol).getVersion(), rsaKeyId, rsaExponent,
                rsaModulus);
        configuration.setTlsConfiguration(FastTrackMapper.toTlsConfiguration(config.getTlsConfiguration()));
        // Headers are converted to secure strings only when set; a protector fresh from build has
        // none.
        if (config.getParameters() != null) {
            configuration.setParameters(
                    FastTrackMapper.convertSecureStrings(core.getSecureContainerFactory(), config.getParameters()));
        }
        // The token is bound to the configured device fingerprint source, with the default
        // fail-if-invalid flag.
        DeviceFingerprintTokenPolicy policy = new DeviceFingerprintTokenPolicy(
                DefaultSettings.BOOLEAN_FAIL_IF_INVALID, config.getFingerprintSource());
        // The settings are written before login and token creation. They are not removed here if
        // either step fails; removeTokenDevice is what deletes the entry.
        persistCapSettings(deviceName, capSettings);
        try {
            // A login failure is reported through the callback as OTP_PROVISION_FAILURE, and
            // createToken is then never called.
            IdpFastTrack.login();
        } catch (IdpException e) {
            tokenDeviceCallback.onError(new FastTrackException(FastTrackException.OTP_PROVISION_FAILURE, e));
            return;
        }
        // Creation completes through this callback. On success it builds a device that carries the
        // given CAP settings; on failure it maps the IdpException to OTP_PROVISION_FAILURE.
        tokenManager().createToken(deviceName, configuration, policy, new TokenManager.TokenCreationCallback() {
            @Override
            public void onSuccess(Token token, Map<String, String> attributes) {
                try {
                    // If building the device throws a FastTrackException, the caller gets onError
                    // with that exception unchanged instead of onSuccess.
                    tokenDeviceCallback.onSuccess(new SoftCapTokenDevice(token, capSettings), attributes);
                } catch (FastTrackException e) {
                    tokenDeviceCallback.onError(e);
                }
            }

            @Override
            public void onError(IdpException error) {
                tokenDeviceCallback.onError(new FastTrackException(FastTrackException.OTP_PROVISION_FAILURE, error));
            }
        });
    }

    @NonNull
    @Override
    public Set<String> getTokenDeviceNames() throws FastTrackException {
        // Login must succeed before the names can be read. A failure in either step surfaces as
        // INTERNAL_ERROR.
        try {
            IdpFastTrack.login();
            return tokenManager().getTokenNames();
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @Override
    public boolean removeTokenDevice(@NonNull String deviceName) throws FastTrackException {
        ArgChecks.checkNotNull(deviceName);
        try {
            IdpFastTrack.login();
            // The preferences entry is dropped whether or not a token of that name existed, and
            // apply writes it asynchronously. The return value reflects only the token removal.
            boolean removed = tokenManager().removeToken(deviceName);
            preferences().edit().remove(deviceName).apply();
            return removed;
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    @Nullable
    @Override
    public CapTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] usageKey)
            throws FastTrackException {
        // Without explicit settings the device is built from the token alone. A null token from
        // openToken gives null rather than an exception.
        Token token = openToken(deviceName, usageKey);
        return token == null ? null : new SoftCapTokenDevice(token);
    }

    @Nullable
    @Override
    public CapTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] usageKey,
                                         @NonNull CapSettings capSettings) throws FastTrackException {
        // The settings are checked before the token is opened, so null settings fail without any
        // login.
        ArgChecks.checkNotNull(capSettings);
        Token token = openToken(deviceName, usageKey);
        return token == null ? null : new SoftCapTokenDevice(token, capSettings);
    }

    @Nullable
    @Override
    public CapTokenDevice getTokenDeviceWithUserTokenId(int userTokenId, @Nullable byte[] usageKey)
            throws FastTrackException {
        // Same lookup as by name, but keyed by the user token id, which needs no null check.
        Token token = openToken(userTokenId, usageKey);
        return token == null ? null : new SoftCapTokenDevice(token);
    }

    @Nullable
    @Override
    public CapTokenDevice getTokenDeviceWithUserTokenId(int userTokenId, @Nullable byte[] usageKey,
                                                        @NonNull CapSettings capSettings) throws FastTrackException {
        ArgChecks.checkNotNull(capSettings);
        Token token = openToken(userTokenId, usageKey);
        return token == null ? null : new SoftCapTokenDevice(token, capSettings);
    }

    @Deprecated
    @Override
    public boolean persistCapSettings(@NonNull String deviceName, @NonNull CapSettings capSettings) {
        ArgChecks.checkArgs(deviceName, capSettings);
        // Each field is Base64 without line breaks, and the fields are joined by commas; the
        // Base64 alphabet has no comma, so loadSettings can split the string again. IAF and CID
        // are single bytes stored as one-byte arrays; for example, an IAF of 0x80 is stored as
        // "gA==".
        String stored = encode(capSettings.getMacPadding()) + ',' + encode(capSettings.getCdol()) + ','
                + encode(capSettings.getIpb()) + ',' + encode(new byte[] {capSettings.getIaf()}) + ','
                + encode(capSettings.getIad()) + ',' + encode(new byte[] {capSettings.getCid()});
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // this method's result.
        return preferences().edit().putString(deviceName, stored).commit();
    }

    /**
     * The CAP settings of a device: those persisted under its name, else those of this protector.
     *
     * @param deviceName the name of the token device.
     * @return the settings for the CAP device of the token.
     */
    SoftCapSettings loadSettings(String deviceName) {
        // Read up front as the fallback, and used only when nothing is stored under the device
        // name.
        CapSettings settings = config.getCapSettings();
        String stored = preferences().getString(deviceName, null);
        // A fresh SoftCapSettings from the CAP service factory, filled from exactly one of the two
        // sources.
        SoftCapSettings softCapSettings = CapService.create(OtpModule.create()).getFactory().createSoftCapSettings();
        if (stored != null) {
            // A limit of -1 keeps every empty field, so the string splits into the same six fields
            // that persistCapSettings wrote, empty arrays included.
            String[] parts = stored.split(",", -1);
            softCapSettings.setMacPadding(decode(parts[0]));
            softCapSettings.setCdol(decode(parts[1]));
            softCapSettings.setIpb(decode(parts[2]));
            // IAF and CID were stored as one-byte arrays, so the first decoded byte is the value.
            softCapSettings.setIaf(decode(parts[3])[0]);
            softCapSettings.setIad(decode(parts[4]));
            softCapSettings.setCid(decode(parts[5])[0]);
        } else {
            // Nothing is stored for this name, so the protector's own CAP settings are copied
            // field by field.
            softCapSettings.setMacPadding(settings.getMacPadding());
            softCapSettings.setCdol(settings.getCdol());
            softCapSettings.setIpb(settings.getIpb());
            softCapSettings.setIaf(settings.getIaf());
            softCapSettings.setIad(settings.getIad());
            softCapSettings.setCid(settings.getCid());
        }
        return softCapSettings;
    }

    private static String encode(byte[] value) {
        // NO_WRAP keeps the encoding on one line, so no newline can enter the stored string.
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    private static byte[] decode(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    private static SharedPreferences preferences() {
        // Fetched on every call from the context the core holds. MODE_PRIVATE limits the file to
        // this application.
        return ApplicationContextHolder.getContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    private static CapTokenManager tokenManager() {
        // A CAP service is created over a new OTP module on each call; the protector caches no
        // manager.
        return CapService.create(OtpModule.create()).getTokenManager();
    }

    private static Token openToken(String deviceName, byte[] usageKey) throws FastTrackException {
        ArgChecks.checkNotNull(deviceName);
        try {
            IdpFastTrack.login();
            // With a usage key the token is opened using that key; without one the plain lookup is
            // used.
            return usageKey == null ? tokenManager().getToken(deviceName)
                    : tokenManager().getToken(deviceName, usageKey);
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    private static Token openToken(int userTokenId, byte[] usageKey) throws FastTrackException {
        try {
            IdpFastTrack.login();
            return usageKey == null ? tokenManager().getTokenWithUserTokenId(userTokenId)
                    : tokenManager().getTokenWithUserTokenId(userTokenId, usageKey);
        } catch (IdpException e) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, e);
        }
    }

    /**
     * Builder of the CAP protector of one provisioning server.
     */
    public static class CapProtectorBuilder extends CapMobileProtector.Builder {

        private final URL baseUrl;
        private final String user;
        private final MobileProtector.ProvisioningProtocol provisioningProtocol;
        private final String rsaKeyId;
        private final byte[] rsaExponent;
        private final byte[] rsaModulus;
        /**
         * Until a with* method is called, the TLS configuration and root policy keep the
         * DefaultSettings values.
         */
        private MobileTlsConfiguration tlsConfiguration = DefaultSettings.TLS_CONFIGURATION;
        private RootPolicy rootPolicy = DefaultSettings.TOKEN_ROOT_POLICY;

        /**
         * @param baseUrl              the URL of the provisioning server.
         * @param user                 the user, needed by protocol version 5.
         * @param provisioningProtocol the provisioning protocol.
         * @param rsaKeyId             the id of the server's RSA key.
         * @param rsaExponent          the exponent of the server's RSA key.
         * @param rsaModulus           the modulus of the server's RSA key.
         */
        public CapProtectorBuilder(URL baseUrl, String user, MobileProtector.ProvisioningProtocol provisioningProtocol,
                                   String rsaKeyId, byte[] rsaExponent, byte[] rsaModulus) {
            this.baseUrl = baseUrl;
            this.user = user;
            this.provisioningProtocol = provisioningProtocol;
            this.rsaKeyId = rsaKeyId;
            // The key arrays are cloned, so the caller may reuse or wipe its own arrays
            // afterwards. A null array fails here with a NullPointerException.
            this.rsaExponent = rsaExponent.clone();
            this.rsaModulus = rsaModulus.clone();
        }

        @NonNull
        @Override
        public Builder withTlsConfiguration(@NonNull MobileTlsConfiguration tlsConfiguration) {
            ArgChecks.checkNotNull(tlsConfiguration);
            this.tlsConfiguration = tlsConfiguration;
            return this;
        }

        /**
         * @param predefinedTlsConfiguration the timeout of the connections, in milliseconds.
         */
        @NonNull
        @Override
        public Builder withTlsConfiguration(int predefinedTlsConfiguration) {
            // An int argument needs no null check.
            this.tlsConfiguration = new MobileTlsConfiguration(predefinedTlsConfiguration);
            return this;
        }

        @NonNull
        @Override
        public Builder withTlsConfiguration(int predefinedTlsConfiguration,
                                            @NonNull X509Certificate[] pinnedCertificates,
                                            @NonNull MobileTlsConfiguration.Permit... permits) {
            // Only the certificate array and the permits array are checked for null, not their
            // elements.
            ArgChecks.checkArgs(pinnedCertificates, permits);
            this.tlsConfiguration = new MobileTlsConfiguration(predefinedTlsConfiguration, pinnedCertificates, permits);
            return this;
        }

        @NonNull
        @Override
        public Builder withTlsConfiguration(int predefinedTlsConfiguration,
                                            @NonNull X509Certificate[] pinnedCertificates) {
            ArgChecks.checkNotNull(pinnedCertificates);
            this.tlsConfiguration = new MobileTlsConfiguration(predefinedTlsConfiguration, pinnedCertificates);
            return this;
        }

        @NonNull
        @Override
        public Builder withProtectorRootPolicy(@NonNull RootPolicy rootPolicy) {
            ArgChecks.checkNotNull(rootPolicy);
            this.rootPolicy = rootPolicy;
            return this;
        }

        /**
         * Hands the token root policy to the core as the OTP configuration, then creates the
         * protector.
         */
        @NonNull
        @Override
        public CapMobileProtector build() {
            // The root policy is applied as a core configuration update on every build, before the
            // protector exists.
            IdpCore.updateConfigurations(new RootPolicyConfiguration(FastTrackMapper.toTokenRootPolicy(rootPolicy)));
            // The new protector starts with the default fingerprint source and no custom headers,
            // and it replaces any earlier static instance.
            instance = new CapProtectorImpl(baseUrl, user, provisioningProtocol, rsaKeyId, rsaExponent, rsaModulus,
                    DefaultSettings.DEVICE_FINGERPRINT_SOURCE, tlsConfiguration, null);
            return instance;
        }
    }
}
