package com.welrotec.idp.mobile.fasttrack.protector;

/**
 * The Callback object passed to
 * {@link TokenDevice#authenticateWithBioFingerprint(android.os.CancellationSignal, BioFingerprintAuthenticationCallbacks)}.
 */
@Deprecated
public interface BioFingerprintAuthenticationCallbacks {

    /**
     * Method is called each time the OS sends a message stating the current scanning employed to authenticate with the
     * SDK biometry key. The message is for informational purpose only and there is no required action for the client
     * in this API.<br/>
     * Clients can show the message on the UI to instruct and guide the user on how to authenticate. The SDK will call
     * this method as many times as needed until it sends a UI cue to start the sensor via the other API method:
     * {@link BioFingerprintAuthenticationCallbacks#onStartFPSensor()}.<br/>
     * @param status - the status code of the authentication.
     * @param message - A human readable message describing the current authentication status.
     */
    void onAuthenticationStatus(int status, String message);

    /**
     * Method is called when a start is initiated by the user or when the SDK sends a UX cue to start the OS finger
     * print sensor. In this case, it is a UI cue to display a "Start" button to the user.<br/>
     */
    void onStartFPSensor();

    /**
     * Method is called when the fingerprint authentication is successful and allows access to the SDK key.
     * The input is wrapped for use in another Mobile Protector API.
     *
     * @param protectorAuthInput - a wrapped type required by Mobile Protector for authentication via the biometry key.
     */
    void onSuccess(ProtectorAuthInput protectorAuthInput);
}
