/*
 * Enum with one constant naming HmacSHA256, the algorithm KeyDerivation passes to Mac.getInstance
 * and SecretKeySpec.
 */
package util.sdk.crypto.params;

/**
 * Pseudo-random function of the password-based key derivation (PBKDF2, see
 * {@link util.sdk.crypto.primitives.KeyDerivation}).
 */
public enum CipherParams {
    DEFAULT("HmacSHA256");

    private final String macAlgorithm;

    CipherParams(final String macAlgorithm) {
        this.macAlgorithm = macAlgorithm;
    }

    /** @return the JCA name of the HMAC the derivation uses */
    public String getMacAlgorithm() {
        // This name is used both to get the Mac and to label the password key.
        return macAlgorithm;
    }
}
