package com.welrotec.idp.mobile.authentication.mode.biometric;

import com.welrotec.idp.mobile.authentication.AuthMode;

public interface BiometricAuthMode extends AuthMode {
}
