/*
 * Keeps key bytes in a private array and wipes that array in place.
 */
package util.keys.provider;

import java.util.Arrays;

/**
 * Raw key bytes together with the name of their algorithm. The bytes are copied in and handed
 * out as copies; after {@link #wipe()} the key is no longer valid.
 */
public class KeySpec {

    private final byte[] keyBytes;
    private final String algorithm;
    private boolean valid;

    public KeySpec(final byte[] keyBytes, final String algorithm) {
        // Copies the caller's array, so a later wipe leaves the caller's array untouched; a null
        // keyBytes throws NullPointerException.
        this.keyBytes = keyBytes.clone();
        this.algorithm = algorithm;
        this.valid = true;
    }

    public boolean isValid() {
        return valid;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public byte[] getEncoded() {
        return keyBytes.clone();
    }

    /**
     * Returns the same content as getEncoded, also as a fresh copy.
     */
    public byte[] getKeyBytes() {
        return keyBytes.clone();
    }

    public void wipe() {
        // Overwrites the stored array itself. Copies handed out earlier keep the old bytes, and
        // later getters still return copies, so check isValid first.
        Arrays.fill(keyBytes, (byte) 0);
        valid = false;
    }
}
