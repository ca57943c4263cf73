/*
 * Declares the OATH protector with one provision and one getTokenDevice overload per settings
 * class, so the type of the settings argument (TotpSettings, HotpSettings, OcraSettings or
 * DcvvSettings) picks at compile time which OTP the device produces. Provisioning hands the new
 * device or the failure to an OathTokenDeviceCreationCallback, while getTokenDevice returns at
 * once, with null for an unknown name. The with... methods narrow MobileProtector's return types
 * so chained calls keep this interface, and each gives a new copy. Builder assembles the
 * protector; its withTlsConfiguration overloads take either a prepared MobileTlsConfiguration or
 * the timeout, pins and permits for one.
 */
package com.welrotec.idp.mobile.fasttrack.protector.oath;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;

import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to provision OATH token devices (HOTP, TOTP, OCRA, DCVV) to the
 * {@link com.welrotec.idp.mobile.fasttrack.protector.MobileProtector}. The settings given at
 * provisioning or opening decide which OTP the device generates.
 */
public interface OathMobileProtector extends MobileProtector {

    /**
     * Hash algorithm of the OTP computation.
     */
    enum HashAlgorithm {
        /**
         * SHA1, SHA256 and SHA512 are the only hash choices; TimeStepSettings stores one of them
         * for the TOTP and DCVV settings.
         */
        SHA1,
        SHA256,
        SHA512
    }

    /**
     * Unit of the time step of time based OTPs.
     */
    enum TimeStepType {
        /**
         * NONE sits beside the three real units. TimeStepSettings keeps the unit apart from the
         * step size, so a 30-second step is size 30 with SECONDS, and a one-minute step could be
         * size 60 with SECONDS or size 1 with MINUTES.
         */
        NONE,
        SECONDS,
        MINUTES,
        /**
         * With the step size counted in units, an hourly step is size 1 here rather than size 3600
         * with SECONDS.
         */
        HOURS
    }

    /**
     * See {@link MobileProtector#withDeviceFingerprintSource(MobileFingerprintSource)}
     */
    @NonNull
    OathMobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource deviceFingerprintSource);

    /**
     * See {@link MobileProtector#withCustomHeaders(Map)}
     */
    @NonNull
    OathMobileProtector withCustomHeaders(@NonNull Map<String, String> headers);

    /**
     * Provisions a TOTP token device. The device is created and returned via the callback.
     *
     * @param deviceName          the name of the new token device.
     * @param activationCode      the activation code to use.
     * @param totpSettings        the settings of the OTPs.
     * @param tokenDeviceCallback the callback receiving the new device.
     */
    void provision(@NonNull String deviceName, @NonNull String activationCode,
                   @NonNull TotpSettings totpSettings,
                   @NonNull OathTokenDeviceCreationCallback tokenDeviceCallback);

    /**
     * Provisions a HOTP token device. See {@link #provision(String, String, TotpSettings, OathTokenDeviceCreationCallback)}.
     */
    void provision(@NonNull String deviceName, @NonNull String activationCode,
                   @NonNull HotpSettings hotpSettings,
                   @NonNull OathTokenDeviceCreationCallback tokenDeviceCallback);

    /**
     * Provisions an OCRA token device. See {@link #provision(String, String, TotpSettings, OathTokenDeviceCreationCallback)}.
     */
    void provision(@NonNull String deviceName, @NonNull String activationCode,
                   @NonNull OcraSettings ocraSettings,
                   @NonNull OathTokenDeviceCreationCallback tokenDeviceCallback);

    /**
     * Provisions a dual seed token device generating dynamic CVVs. See {@link #provision(String, String, TotpSettings, OathTokenDeviceCreationCallback)}.
     */
    void provision(@NonNull String deviceName, @NonNull String activationCode,
                   @NonNull DcvvSettings dcvvSettings,
                   @NonNull OathTokenDeviceCreationCallback tokenDeviceCallback);

    /**
     * Opens a token device generating TOTPs.
     *
     * @param deviceName   the name of the token device to open.
     * @param usageKey     the usage key the device was created with, if any.
     * @param totpSettings the settings of the OTPs.
     * @return the device, or null if there is no device of this name.
     * @throws FastTrackException if the token is corrupted.
     */
    @Nullable
    OathTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] usageKey,
                                   @NonNull TotpSettings totpSettings) throws FastTrackException;

    /**
     * Opens a token device generating HOTPs. See {@link #getTokenDevice(String, byte[], TotpSettings)}.
     */
    @Nullable
    OathTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] usageKey,
                                   @NonNull HotpSettings hotpSettings) throws FastTrackException;

    /**
     * Opens a token device generating OCRA OTPs. See {@link #getTokenDevice(String, byte[], TotpSettings)}.
     */
    @Nullable
    OathTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] usageKey,
                                   @NonNull OcraSettings ocraSettings) throws FastTrackException;

    /**
     * Opens a dual seed token device generating dynamic CVVs. See {@link #getTokenDevice(String, byte[], TotpSettings)}.
     */
    @Nullable
    OathTokenDevice getTokenDevice(@NonNull String deviceName, @Nullable byte[] usageKey,
                                   @NonNull DcvvSettings dcvvSettings) throws FastTrackException;

    /**
     * Builder for {@link OathMobileProtector} objects.
     */
    abstract class Builder {

        /**
         * Adds the given {@link MobileTlsConfiguration} to the {@link OathMobileProtector} being built.
         *
         * @param tlsConfiguration the TLS configuration of the new instance
         * @return this Builder for chaining
         */
        @NonNull
        public abstract Builder withTlsConfiguration(@NonNull MobileTlsConfiguration tlsConfiguration);

        /**
         * Adds a TLS configuration with the given timeout (in milliseconds).
         *
         * @param predefinedTlsConfiguration the timeout of the connections
         * @return this Builder for chaining.
         */
        @NonNull
        public abstract Builder withTlsConfiguration(final int predefinedTlsConfiguration);

        /**
         * Adds a TLS configuration with the given timeout, pinned certificates and permits.
         *
         * @return this Builder for chaining
         */
        @NonNull
        public abstract Builder withTlsConfiguration(final int predefinedTlsConfiguration,
                                                     @NonNull final X509Certificate[] pinnedCertificates,
                                                     @NonNull final MobileTlsConfiguration.Permit... permits);

        /**
         * Adds a TLS configuration with the given timeout and pinned certificates.
         *
         * @return this Builder for chaining
         */
        @NonNull
        public abstract Builder withTlsConfiguration(final int predefinedTlsConfiguration,
                                                     @NonNull final X509Certificate[] pinnedCertificates);

        /**
         * Adds the given {@link RootPolicy} to the {@link OathMobileProtector} being built.
         *
         * @param rootPolicy the {@link RootPolicy} to use
         * @return this Builder for chaining
         */
        @NonNull
        public abstract Builder withProtectorRootPolicy(@NonNull RootPolicy rootPolicy);

        /**
         * Constructs a new {@link OathMobileProtector} from this builder.
         *
         * @return a fully initialised {@link OathMobileProtector}
         */
        @NonNull
        public abstract OathMobileProtector build();
    }
}
