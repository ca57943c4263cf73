/*
 * Holds int result codes for biometric operations and cannot be instantiated.
 */
package com.welrotec.idp.mobile.authentication.mode.biometric;

public class BiometricResultCode
{
 public static final int BIOMETRIC_SUCCESS = 0;
 public static final int BIOMETRIC_ERROR_HW_UNAVAILABLE = 1;
 /**
  * Codes fall in two groups: 0, 1, 11 and 12, and 6203 to 6219 with gaps. Callers must compare
  * against these exact numbers, since no lookup or range check is offered here.
  */
 public static final int BIOMETRIC_ERROR_NONE_ENROLLED = 11;
 public static final int BIOMETRIC_ERROR_NO_HARDWARE = 12;
 public static final int UNEXPECTED_NULL_REFERENCE = 6203;
 public static final int INVALID_KEY_SPEC_EXCEPTION = 6205;
 public static final int INVALID_ALGORITHM_PARAMETER_EXCEPTION = 6206;
 public static final int BIOMETRICAUTHENTICATIONCALLBACK_NULL_REFERENCE = 6209;
 public static final int BIOMETRICAUTHMODE_NOT_ACTIVATED = 6210;
 public static final int NO_CACHE = 6215;
 public static final int PERMANENTLY_KEY_INVALIDATED_EXCEPTION = 6216;
 public static final int DEACTIVATE_ALL_TOKENS_ERROR = 6217;
 public static final int FAILED_INIT_ASYM_CIPHER = 6219;

 /**
  * Private, so the class serves only as a holder of constants.
  */
 private BiometricResultCode()
 {
 }
}
