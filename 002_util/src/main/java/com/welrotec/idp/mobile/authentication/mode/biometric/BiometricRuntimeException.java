/*
 * Unchecked biometric error that passes only its message to IdpRuntimeException.
 */
package com.welrotec.idp.mobile.authentication.mode.biometric;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

public class BiometricRuntimeException extends IdpRuntimeException
{
 public BiometricRuntimeException(int res, String exceptionMessage)
 {
 super(exceptionMessage);
 }
}
