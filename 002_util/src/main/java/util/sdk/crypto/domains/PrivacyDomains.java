/*
 * Defines one Credential constant, PROTECTED, with kind 1 and version 1.
 */
package util.sdk.crypto.domains;

import util.store.Credential;

/**
 * The privacy domains a stored value can belong to; values of the protected domain are kept
 * encrypted.
 */
public final class PrivacyDomains extends Credential {

    /** Values kept encrypted. */
    public static final PrivacyDomains PROTECTED = new PrivacyDomains("protected", 1, 1);

    /**
     * The constructor is private, so PROTECTED is the only instance.
     */
    private PrivacyDomains(final String label, final int kind, final int version) {
        super(label, kind, version);
    }
}
