package com.welrotec.idp.mobile.fasttrack.protector.cap;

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
 * This class is used to provision CAP token devices to the {@link com.welrotec.idp.mobile.fasttrack.protector.MobileProtector}.
 */

public interface CapMobileProtector extends MobileProtector {


    /**
     * Returns a new instance of {@link CapMobileProtector} initialised with the specified
     * {@link MobileFingerprintSource}.
     *
     * @param deviceFingerprintSource a {@link MobileFingerprintSource}
     * @return a new copy of this {@link CapMobileProtector}.
     */
    @NonNull
    CapMobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource deviceFingerprintSource);

    /**
     *
     * See {@link MobileProtector#withCustomHeaders(Map)}
     */
    @NonNull
    CapMobileProtector withCustomHeaders(@NonNull Map<String, String> headers);



    /**
     * Provision a CAP token device on the MobileProtector.
     * The device is created and returned via the callback.
     *
     * @param deviceName         The name of the new token device.
     * @param activationCode     The activation code to use.
     * @param capSettings        The settings for the device creation.
     * @param tokenDeviceCallback The callback to use for returning the newly created device.
     */
    void provision(@NonNull String deviceName, @NonNull String activationCode,
                   @NonNull CapSettings capSettings,
                   @NonNull CapTokenDeviceCreationCallback tokenDeviceCallback);

    /**
     * Returns a {@link Set} of device names for which tokens exist for this {@link CapMobileProtector}.
     *
     * @return  the set of device names
     * @throws  FastTrackException if the token devices could not be read successfully.
     */
    @NonNull
    Set<String> getTokenDeviceNames() throws FastTrackException;

    /**
     * Remove the token device associated with this {@link CapMobileProtector}.
     *
     * @param deviceName The name of the token device to remove.
     * @return <code>true</code> if a token device was removed as a result of this call, <code>false</code>
     * if no action was taken such as when the device name is unknown.
     * @throws FastTrackException if the token device removal was unsuccessful.
     */
    boolean removeTokenDevice(@NonNull String deviceName) throws FastTrackException;

    /**
     * Returns the CapTokenDevice for the provided device name. Returns null if there is no device
     * associated with the name.
     *
     * @param deviceName The name of the token device to open.
     * @param usageKey  The usage key which the device was created with, if any.
     * @return The CapTokenDevice.
     * @throws  FastTrackException If the user token is corrupted.
     */
    @Nullable
    CapTokenDevice getTokenDevice(@NonNull String deviceName,
                                  @Nullable byte[] usageKey) throws FastTrackException;

    /**
     * Returns the CapTokenDevice for the provided deviceName. Returns null if there is no device
     * associated with the name.
     *
     * @param deviceName The name of the token device to open.
     * @param capSettings The settings to use for the CapTokenDevice instance.
     * @param usageKey  The usage key which the device was created with, if any.
     * @return The CapTokenDevice.
     * @throws  FastTrackException If the user token is corrupted.
     */

    @Nullable
    CapTokenDevice getTokenDevice(@NonNull String deviceName,
                                  @Nullable byte[] usageKey, @NonNull CapSettings capSettings) throws FastTrackException;


    /**
     * Returns the CapTokenDevice for the provided user token ID. Returns null if there is no device
     * associated with the name (this will be the case if the device is not CAP type, or if the usage
     * key is not valid).
     *
     *
     * @param userTokenId Id of the user token to open
     * @param usageKey the usage key which was the device name was created with, if any
     * @return The CapTokenDevice
     * @throws FastTrackException If the user token is corrupt.
     */
    @Nullable
    CapTokenDevice getTokenDeviceWithUserTokenId(int userTokenId,
                                                 @Nullable byte[] usageKey) throws FastTrackException;

    /**
     * Returns the CapTokenDevice for the provided user token ID. Returns null if there is no device
     * associated with the name (this will be the case if the device is not CAP type, or if the usage
     * key is not valid).
     *
     *
     * @param userTokenid Id of the user token to open
     * @param usageKey the usage key which was the device name was created with, if any
     * @param capSettings the settings to use for the CapTokenDevice instance
     * @return The CapTokenDevice
     * @throws FastTrackException If the user token is corrupt.
     */
    @Nullable
    CapTokenDevice getTokenDeviceWithUserTokenId(int userTokenid,
                                                 @Nullable byte[] usageKey, @NonNull CapSettings capSettings) throws FastTrackException;

    /**
     * Saves the provided settings for future use along with the token. Future calls to getTokenDevice(withUserTokenId) will use these settings.
     * Note that in most cases this method should not be used.
     *
     * @param deviceName The name of the token device.
     * @param capSettings The settings to associate with the token.
     */
    @Deprecated
    boolean persistCapSettings(@NonNull String deviceName, @NonNull CapSettings capSettings);






    /**
     * Builder for {@link CapMobileProtector} objects.
     */
    abstract class Builder {

        /**
         * Adds the given {@link MobileTlsConfiguration} to the {@link CapMobileProtector} being built.
         *
         * @param tlsConfiguration the {@link MobileTlsConfiguration} containing the tls configuration for the new instance
         * @return this Builder for chaining
         */
        @NonNull
        public abstract Builder withTlsConfiguration(@NonNull MobileTlsConfiguration tlsConfiguration);

        /**
         * Adds the given {@link MobileTlsConfiguration} to the {@link CapMobileProtector} being built.
         *
         * @param predefinedTlsConfiguration a predefined {@link MobileTlsConfiguration}
         * @return this Builder for chaining.
         */
        @NonNull
        public abstract Builder withTlsConfiguration(final int predefinedTlsConfiguration);

        /**
         * Adds the given {@link MobileTlsConfiguration} to the {@link CapMobileProtector} being built.
         *
         * @param predefinedTlsConfiguration a predefined {@link MobileTlsConfiguration}
         * @param pinnedCertificates         the array of pinned certificates (pinning public keys).
         * @param permits                    the permits to apply to the configuration
         * @return this Builder for chaining
         */
        @NonNull
        public abstract Builder withTlsConfiguration(final int predefinedTlsConfiguration,
                                                     @NonNull final X509Certificate[] pinnedCertificates,
                                                     @NonNull final MobileTlsConfiguration.Permit... permits);

        /**
         * Adds the given {@link MobileTlsConfiguration} to the {@link CapMobileProtector} being built.
         *
         * @param predefinedTlsConfiguration a predefined {@link MobileTlsConfiguration}
         * @param pinnedCertificates         the array of pinned certificates (pinning public keys).
         * @return this Builder for chaining
         */
        @NonNull
        public abstract Builder withTlsConfiguration(final int predefinedTlsConfiguration,
                                                     @NonNull final X509Certificate[] pinnedCertificates);


        /**
         * Adds the given {@link RootPolicy} to the {@link CapMobileProtector} being built.
         *
         * @param rootPolicy the {@link RootPolicy} to use
         *
         * @return this Builder for chaining
         */
        @NonNull
        public abstract Builder withProtectorRootPolicy(@NonNull RootPolicy rootPolicy);


        /**
         * Constructs a new {@link CapMobileProtector} from the given {@link Builder} object.
         *
         * @return a fully initialised {@link CapMobileProtector}
         */
        @NonNull
        public abstract CapMobileProtector build();

    }

}
