package com.welrotec.idp.mobile.fasttrack.messenger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.MobileMessengerCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.RegistrationCallback;

import java.util.Map;

/**
 * Out-of-Band messenger of one messaging server: registers and unregisters the device and gives
 * the {@link MobileMessageManager} that exchanges messages with a service provider. Built with
 * {@link com.welrotec.idp.mobile.fasttrack.FastTrack#getMobileMessengerBuilder}; every operation
 * reports its outcome through the given callback, on the main thread.
 */
public interface MobileMessenger {

    /**
     * What the messenger does on a rooted device.
     *
     * @see com.welrotec.idp.mobile.fasttrack.DefaultSettings#OOB_ROOT_POLICY
     */
    enum RootPolicy {
        /** Operations fail. */
        FAIL,
        /** Operations go on. */
        IGNORE
    }

    /**
     * Registers the user's device at the server.
     *
     * @param userId               the ID of the user at the server.
     * @param additionalParameters optional additional parameters (request headers) for the server
     * @param callback             receives the registration response (with the client ID) or the error
     */
    void register(@NonNull String userId, @Nullable Map<String, String> additionalParameters,
                  @NonNull RegistrationCallback callback);

    /**
     * Revokes a registration.
     *
     * @param clientId             the client ID the registration gave
     * @param additionalParameters optional additional parameters (request headers) for the server
     * @param callback             receives the outcome
     */
    void unregister(@NonNull String clientId, @Nullable Map<String, String> additionalParameters,
                    @NonNull MobileMessengerCallback callback);

    /**
     * @param clientId   the client ID the registration gave
     * @param providerId the ID of the service provider the messages are exchanged with
     * @return the manager of the messages between this client and the provider
     */
    @NonNull
    MobileMessageManager getMessageManager(@NonNull String clientId, @NonNull String providerId);

    /**
     * Builder of the {@link MobileMessenger}.
     */
    abstract class Builder {

        /**
         * @param tlsConfiguration settings of the connection to the server; default
         *                         {@link com.welrotec.idp.mobile.fasttrack.DefaultSettings#TLS_CONFIGURATION}
         */
        @NonNull
        public abstract Builder withTlsConfiguration(@NonNull MobileTlsConfiguration tlsConfiguration);

        /**
         * @param rootPolicy the policy on a rooted device; default
         *                   {@link com.welrotec.idp.mobile.fasttrack.DefaultSettings#OOB_ROOT_POLICY}
         */
        @NonNull
        public abstract Builder withMessengerRootPolicy(@NonNull RootPolicy rootPolicy);

        /**
         * Builds the messenger, which {@link com.welrotec.idp.mobile.fasttrack.FastTrack#getMobileMessengerInstance}
         * then returns.
         *
         * @throws FastTrackException if the server certificate or the connection settings are
         *                            not usable.
         */
        @NonNull
        public abstract MobileMessenger build() throws FastTrackException;
    }
}
