/*
 * Receives the outcome of one biometric authentication. onSuccess gets the resulting input and
 * onError gets an IdpException, while the other four methods report error and help events with a
 * code and message, or plain success and failure.
 */
package com.welrotec.idp.mobile.authentication.mode.biometric;

import com.welrotec.idp.mobile.core.IdpException;

public abstract interface BiometricAuthenticationCallbacks
{
 public abstract void onSuccess(BiometricAuthInput paramBiometricAuthInput);

 public abstract void onError(IdpException paramIdpException);

 public abstract void onAuthenticationError(int paramInt, CharSequence paramCharSequence);

 public abstract void onAuthenticationHelp(int paramInt, CharSequence paramCharSequence);

 public abstract void onAuthenticationSucceeded();

 public abstract void onAuthenticationFailed();
}
