package com.welrotec.idp.mobile.authentication.mode.biometric;

import com.welrotec.idp.mobile.authentication.AuthInput;

public interface BiometricAuthInput extends AuthInput {
}
