/*
 * Lists three storage kinds; DEFAULT aliases SIGNATURE_VERIFIER, so a comparison with DEFAULT
 * matches that constant and no fourth value.
 */
package util.secure.crypto.api;

/**
 * Kind of secure storage that {@link util.codec6.ProviderFactory} creates.
 */
public enum ProviderType {
    REFLECTIVE_CIPHER,
    SIGNATURE_VERIFIER,
    CIPHER_CODEC;

    /** The storage whose keys are bound to the device and package keys (read back by FingerprintHelper). */
    public static final ProviderType DEFAULT = SIGNATURE_VERIFIER;
}
