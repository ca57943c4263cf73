/*
 * Static helper that fills a caller's array in place from a new SecureRandom; an empty array stays
 * empty.
 */
package util.sdk.core.crypto;

import java.security.SecureRandom;

/**
 * Random bytes for the OOB secure store.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    /**
     * Fills the array with random bytes.
     *
     * @return the same array.
     */
    public static byte[] fillRandom(byte[] bytes) {
        // The array is filled in place, so the return value is the caller's own array.
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
