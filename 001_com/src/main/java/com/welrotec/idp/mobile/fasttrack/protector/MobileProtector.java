package com.welrotec.idp.mobile.fasttrack.protector;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;

import java.util.Map;
import java.util.Set;

/**
 * Common face of the Mobile Protectors (CAP and OATH): each one provisions token devices of its
 * kind and keeps them on the device under a name.
 */
public interface MobileProtector {

    /**
     * The protocol spoken with the provisioning server.
     */
    enum ProvisioningProtocol {
        /** Provisioning protocol version 3. */
        PROTOCOL_V3,
        /** Provisioning protocol version 5 (needs a user name). */
        PROTOCOL_V5
    }

    /**
     * What happens to the tokens when the device is found rooted.
     */
    enum RootPolicy {
        /** The token operation fails. */
        FAIL,
        /** The root state is not checked. */
        IGNORE,
        /** All tokens are removed. */
        REMOVE_ALL_TOKENS,
        /** The token used is removed. */
        REMOVE_TOKEN
    }

    /**
     * The kind of OTP a token device generates.
     */
    enum OtpType {
        /** OATH event based OTP. */
        HOTP,
        /** OATH time based OTP. */
        TOTP,
        /** OATH challenge/response OTP. */
        OCRA,
        /** OATH dynamic CVV of a dual seed token. */
        DCVV,
        /** EMV CAP OTP. */
        CAP
    }

    /**
     * Base of the callbacks that receive a newly provisioned token device.
     */
    interface TokenDeviceCallback {
        /**
         * Called when the token device could not be created.
         *
         * @param exception the cause of the failure.
         */
        void onError(FastTrackException exception);
    }

    /**
     * Returns a new instance of this protector using the given {@link MobileFingerprintSource}.
     *
     * @param deviceFingerprintSource a {@link MobileFingerprintSource}
     * @return a new copy of this protector.
     */
    @NonNull
    MobileProtector withDeviceFingerprintSource(@NonNull MobileFingerprintSource deviceFingerprintSource);

    /**
     * Returns a new instance of this protector sending the given headers with each provisioning
     * request.
     *
     * @param headers the custom headers
     * @return a new copy of this protector.
     */
    @NonNull
    MobileProtector withCustomHeaders(@NonNull Map<String, String> headers);

    /**
     * Returns the names of the token devices of this protector.
     *
     * @return the set of device names
     * @throws FastTrackException if the token devices could not be read.
     */
    @NonNull
    Set<String> getTokenDeviceNames() throws FastTrackException;

    /**
     * Removes a token device of this protector.
     *
     * @param deviceName the name of the token device to remove.
     * @return whether a token device was removed.
     * @throws FastTrackException if the removal failed.
     */
    boolean removeTokenDevice(@NonNull String deviceName) throws FastTrackException;
}
