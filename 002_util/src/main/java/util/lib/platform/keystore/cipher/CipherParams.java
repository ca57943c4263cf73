/*
 * Two constants select which cipher layer a key-store encrypt or decrypt call works on; DEFAULT is
 * SECONDARY, so callers that name no layer get the outer one.
 */
package util.lib.platform.keystore.cipher;

/**
 * Which of the two key-store cipher layers of the biometric secret an encrypt/decrypt call uses.
 */
public enum CipherParams {
    PRIMARY,
    SECONDARY;

    /**
     * A single-layer decode (TokenStore.loadSecret) opens the outer, second layer: what it gives
     * back is decoded again with PRIMARY (BioAuthInput.authenticate).
     */
    public static final CipherParams DEFAULT = SECONDARY;
}
