/*
 * Abstract entry point that runs a biometric check on an Authenticatable with four strings, a
 * CancellationSignal that can stop the check, and callbacks that receive the outcome.
 */
package com.welrotec.idp.mobile.authentication.mode.biometric;

import android.os.CancellationSignal;

import com.welrotec.idp.mobile.authentication.Authenticatable;

public abstract class BiometricContainer
{
 public abstract void authenticateUser(Authenticatable paramAuthenticatable, String paramString1, String paramString2, String paramString3, String paramString4, CancellationSignal paramCancellationSignal, BiometricAuthenticationCallbacks paramBiometricAuthenticationCallbacks);
}
