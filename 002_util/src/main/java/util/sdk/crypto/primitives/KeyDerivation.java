/*
 * Derives a key of the requested length block by block. Each block is the XOR of an iterated HMAC
 * chain keyed with the password. The chain starts from the salt followed by the big-endian block
 * index. The last block is cut to fit the length.
 */
package util.sdk.crypto.primitives;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import util.sdk.crypto.params.CipherParams;

/**
 * Password-based key derivation, PBKDF2 (PKCS #5 v2, RFC 8018) over the HMAC that {@link CipherParams} names.
 */
public final class KeyDerivation {
    private KeyDerivation() {
    }

    /**
     * @param params     the HMAC to use
     * @param password   the password bytes
     * @param salt       the salt
     * @param iterations the iteration count
     * @param length     the key length in bytes
     * @return the derived key
     */
    public static byte[] transform(final CipherParams params, final byte[] password, final byte[] salt,
                                   final int iterations, final int length) {
        try {
            final Mac mac = Mac.getInstance(params.getMacAlgorithm());
            // The password bytes become the HMAC key for every block and iteration.
            mac.init(new SecretKeySpec(password, params.getMacAlgorithm()));
            final int macLength = mac.getMacLength();
            final byte[] out = new byte[length];
            final byte[] block = new byte[macLength];
            // The loop runs ceil(length / macLength) times; a length of 40 with 32-byte HMACs
            // gives blocks 1 and 2, and a length of 0 returns an empty array.
            for (int index = 1, done = 0; done < length; index++, done += macLength) {
                mac.update(salt);
                // The block index is written as 4 big-endian bytes, so index 1 is 00 00 00 01.
                mac.update(new byte[] {(byte) (index >>> 24), (byte) (index >>> 16), (byte) (index >>> 8), (byte) index});
                // doFinal returns U1 and resets the Mac, keeping its key, ready for the next chain
                // step.
                byte[] u = mac.doFinal();
                // block is reused across blocks, so it is reset to U1 here before the XOR chain
                // runs.
                System.arraycopy(u, 0, block, 0, macLength);
                // With an iteration count of 1, or any lower value, the block is U1 alone.
                for (int i = 1; i < iterations; i++) {
                    u = mac.doFinal(u);
                    for (int j = 0; j < macLength; j++) {
                        // Each later U, the HMAC of the one before it, is XORed into the block.
                        block[j] ^= u[j];
                    }
                }
                // Only the bytes still needed are copied; for a length of 40 the second block
                // gives 40 - 32 = 8 bytes.
                System.arraycopy(block, 0, out, done, Math.min(macLength, length - done));
            }
            return out;
        } catch (GeneralSecurityException e) {
            // Any algorithm or key failure is turned into an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
