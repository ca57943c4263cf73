package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import com.welrotec.idp.mobile.authentication.AuthInput;

/** [Deprecated]
 * An interface which all BioFingerprintAuthInputs must extend. Uses a user's fingerprint for authentication.
 */
@Deprecated
public interface BioFingerprintAuthInput extends AuthInput {
}
