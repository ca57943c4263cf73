package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import com.welrotec.idp.mobile.core.IdpException;

/** [Deprecated]
 * Interface for callbacks to be passed into authenticateUser().
 * It defines which methods are called to receive feedback about the state of the FP sensor.
 *
 */
@Deprecated
public interface BioFingerprintAuthenticationCallbacks {

    /**
     * Called when an unrecoverable error has been encountered during authentication.
     */
    public void onAuthenticationError(int errMsgId, CharSequence errString);

    /** Called when a recoverable error has been encountered during authentication.
     * The help string is provided to give the user guidance for what went wrong.
     */
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

    /**
     * Called when a fingerprint is recognized.
     */
    public void onAuthenticationSucceeded();

    /**
     * Called when a fingerprint is valid but not recognized.
     */
    public void onAuthenticationFailed();

    /**
     * Called when the finger print sensor is started.
     */
    public void onStartFPSensor();

    /**
     * Called when the authentication succeeded, with the resulting input.
     */
    public void onSuccess(BioFingerprintAuthInput authInput);

    /**
     * Called when an error not directly related to the finger print authentication mechanism is encountered.
     */
    public void onError(IdpException idpException);
}
