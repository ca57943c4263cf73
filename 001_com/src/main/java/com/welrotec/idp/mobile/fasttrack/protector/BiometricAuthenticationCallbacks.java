package com.welrotec.idp.mobile.fasttrack.protector;

/**
 * The Callback object passed to
 * {@link TokenDevice#authenticateWithBiometric(String, String, String, String, android.os.CancellationSignal, BiometricAuthenticationCallbacks)}.
 */
public interface BiometricAuthenticationCallbacks {


    /**
     * Method is called when the Biometric authentication is successful and allows access to the SDK key.
     * The input is wrapped for use in another Mobile Protector API.
     *
     * @param protectorAuthInput - a wrapped type required by Mobile Protector for authentication via the biometry key.
     */
    void onSuccess(ProtectorAuthInput protectorAuthInput);

    /**
     * Method is called with the status of the Biometric authentication.<br/>
     */
    void onAuthenticationStatus(int status, String errString);

}
