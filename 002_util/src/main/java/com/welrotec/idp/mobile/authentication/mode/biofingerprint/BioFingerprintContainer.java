/*
 * Abstract entry point for fingerprint authentication of an Authenticatable;
 * BioFingerprintAuthService.getBioFingerprintContainer returns a BioFingerprintAuthenticator as
 * this type.
 */
package com.welrotec.idp.mobile.authentication.mode.biofingerprint;

import android.os.CancellationSignal;

import com.welrotec.idp.mobile.authentication.Authenticatable;

/** [Deprecated]
 * Container to authenticate a user with the fingerprint.
 */
@Deprecated
public abstract class BioFingerprintContainer {

    /**
     * The caller can stop the attempt through the CancellationSignal.
     */
    public abstract void authenticateUser(final Authenticatable user,
                                          final CancellationSignal cancel,
                                          final BioFingerprintAuthenticationCallbacks callbacks);

}
