package util.lib.platform.keystore.cipher;

/**
 * Which of the two key-store cipher layers of the biometric secret an encrypt/decrypt call uses.
 */
public enum CipherParams {
    PRIMARY,
    SECONDARY;

    /** A single-layer decode uses the first layer. */
    public static final CipherParams DEFAULT = PRIMARY;
}
