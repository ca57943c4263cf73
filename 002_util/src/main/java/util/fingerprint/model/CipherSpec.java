/*
 * A fixed set of entry labels used when a token under construction is written. The private
 * constructor means no other specs can exist. Every spec passes the same two numeric arguments to
 * Credential, so specs differ only by their label string.
 */
package util.fingerprint.model;

import util.store.Credential;

/**
 * The entries a token under construction is written with. The number after the first character
 * of a label is the native slot of the entry (see {@link FingerprintToken#write}); the default
 * spec holds the token data.
 */
public final class CipherSpec extends Credential {

    /** The token data. */
    public static final CipherSpec DEFAULT_SPEC = new CipherSpec("k0");
    /** The token type. */
    public static final CipherSpec PRIMARY = new CipherSpec("k1");
    /** The provisioning step. */
    public static final CipherSpec SECONDARY = new CipherSpec("k2");
    /** The token type of a CAP token (the state its provisioning expects), in the slot of {@link #PRIMARY}. */
    public static final CipherSpec STATE = new CipherSpec("k1");
    /** The provisioning mode of a CAP token: the slot of {@link #SECONDARY}. */
    public static final CipherSpec MODE = new CipherSpec("k2");
    /** The key tag. */
    public static final CipherSpec KEY_TAG = new CipherSpec("k5");
    /** The key value. */
    public static final CipherSpec KEY_VALUE = new CipherSpec("k6");
    /** The key length. */
    public static final CipherSpec KEY_LENGTH = new CipherSpec("k7");

    private CipherSpec(final String label) {
        // The arguments 0 and 1 are identical for every constant; only the label tells two specs
        // apart.
        super(label, 0, 1);
    }
}
