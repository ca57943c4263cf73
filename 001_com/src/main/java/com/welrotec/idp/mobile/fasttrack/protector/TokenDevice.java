package com.welrotec.idp.mobile.fasttrack.protector;

import android.os.CancellationSignal;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.fasttrack.FastTrackException;

/**
 * PIN and biometric operations on a token; the older fingerprint methods are deprecated in favour
 * of the biometric ones.
 */
public interface TokenDevice {

    /**
     * Allows the end user to change the pin on the device.
     *
     * @param oldPin the old PIN
     * @param newPin the new PIN the user wants to set.
     * 
     * @throws FastTrackException for invalid PIN values.
     */
    public void changePin(@NonNull String oldPin, @NonNull String newPin) throws FastTrackException;

    
    /**
     * Allows the end user to change the pin on the device.
     *
     * @param oldPin   The old pin wrapped for use in another Mobile Protector API.
     * @param newPin   The new pin wrapped for use in another Mobile Protector API.
     *
     * @throws FastTrackException for invalid PIN values.
     */
    public void changePin(@NonNull ProtectorAuthInput oldPin, @NonNull ProtectorAuthInput newPin) throws FastTrackException;


    /**
     * Returns true if Biometric Fingerprint mode for otp has been activated
     * @see #activateBioFingerprintMode
     */
    @Deprecated
    boolean isBioFingerprintModeActivated();

    /**
     * Activates the biometric fingerprint for OTP so that it can be used for authentication.
     *
     * @throws FastTrackException in case of an invalid PIN.
     */
    @Deprecated
    void activateBioFingerprintMode(@NonNull String pin) throws FastTrackException;

    /**
     * Activates the biometric fingerprint for OTP so that it can be used for authentication.
     *
     * @param pin   The PIN wrapped for use in another Mobile Protector API.
     * @throws FastTrackException in case of an invalid PIN.
     */
    @Deprecated
    void activateBioFingerprintMode(@NonNull ProtectorAuthInput pin) throws FastTrackException;

    /**
     * Deactivate the fingerprint mode and wipes the biometric secret from the biometric token
     *
     */
    @Deprecated
    void deActivateBioFingerprintMode() throws FastTrackException;

    /**
     * Authenticates the current user (against fingerprint) and calls different callbacks as the SDK/OS progresses in the scan. If authentication is valid, the authenticate callback is invoked.
     * @param cancellationSignal    a structure which Android operating system needs to cancel the biometric operation. Must be implemented by the client
     * @param authenticationCallbacks the callbacks notified of the authentication progress and result
     */
    @Deprecated
    void authenticateWithBioFingerprint(@NonNull CancellationSignal cancellationSignal,
                                        @NonNull BioFingerprintAuthenticationCallbacks authenticationCallbacks);

    /**
     * Returns true if Biometric mode for otp has been activated
     * @see #activateBiometricMode(String)
     */
    boolean isBiometricModeActivated();

    /**
     * Activates the biometric for OTP so that it can be used for authentication.
     *
     * @throws FastTrackException in case of an invalid PIN.
     */
    void activateBiometricMode(@NonNull String pin) throws FastTrackException;

    /**
     * Activates the biometric for OTP so that it can be used for authentication.
     *
     * @param pin   The PIN wrapped for use in another Mobile Protector API.
     * @throws FastTrackException in case of an invalid PIN.
     */
    void activateBiometricMode(@NonNull ProtectorAuthInput pin) throws FastTrackException;

    /**
     * Deactivate the biometric mode and wipes the biometric secret from the biometric token
     *
     */
    void deActivateBiometricMode() throws FastTrackException;

    /**
     * Authenticates the current user (against biometric) and calls the authenticate callback as the SDK/OS progresses in the scan. If authentication is valid, the authenticate callback is invoked.
     * @param title    the text describing the authentication operation
     * @param subtitle the optional subtitle of the authentication operation
     * @param description the optional description of the authentication operation
     * @param cancelText the text of the negative button, which the user can use to cancel the operation
     * @param cancellationSignal    a structure which Android operating system needs to cancel the biometric operation. Must be implemented by the client
     * @param authenticationCallbacks the callbacks notified of the authentication result
     */
    void authenticateWithBiometric(@NonNull String title,
                                   @Nullable String subtitle,
                                   @Nullable String description,
                                   @NonNull String cancelText,
                                   @NonNull CancellationSignal cancellationSignal,
                                   @NonNull BiometricAuthenticationCallbacks authenticationCallbacks);

    /**
     * @return the OTP type of this token.
     */
    public MobileProtector.OtpType getType();
}
