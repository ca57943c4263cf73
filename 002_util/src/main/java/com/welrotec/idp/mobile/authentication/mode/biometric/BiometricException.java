/*
 * Checked exception for biometric failures. The result code and message go to IdpAuthException
 * with res as the single format argument, and an underlying exception can be attached afterwards.
 */
package com.welrotec.idp.mobile.authentication.mode.biometric;

import com.welrotec.idp.mobile.authentication.IdpAuthException;

public class BiometricException extends IdpAuthException
{
 private Exception exception = null;

 public BiometricException(int res, int biometricResultCode, String exceptionMessage) {
 super(biometricResultCode, exceptionMessage, new Object[] { Integer.valueOf(res) });
 }

 public Exception getException()
 {
 return this.exception;
 }

 public void setException(Exception exception) {
 this.exception = exception;
 }
}
