package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import com.welrotec.idp.mobile.authentication.AuthMode;

/** [Deprecated]
 * Interface extending {@link AuthMode}. Uses a user's fingerprint for authentication.
 */

@Deprecated
public interface BioFingerprintAuthMode extends AuthMode {
}
