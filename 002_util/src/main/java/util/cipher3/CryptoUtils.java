/*
 * Derives key bytes in two ways: a SHA-256 digest cut short, and a PBKDF2 pass handed straight to
 * KeyDerivation.
 */
package util.cipher3;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.sdk.crypto.params.CipherParams;
import util.sdk.crypto.primitives.KeyDerivation;

/**
 * Key derivation for {@link CryptoUtil} and the secure store.
 */
public final class CryptoUtils {
    private CryptoUtils() {
    }

    /** @return the triple-DES key ByteCipher takes for this key source: the first 24 bytes of its SHA-256 digest */
    public static byte[] deriveKey(final byte[] keySource) {
        try {
            // SHA-256 gives 32 bytes and copyOf keeps the first 24. Every Java platform must
            // support SHA-256, so the catch is not expected to run; it is wrapped as unchecked so
            // that callers need not declare it.
            return java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keySource), 24);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** PBKDF2 of the password, see {@link KeyDerivation#transform}. */
    public static byte[] deriveKey(final CipherParams params, final byte[] password, final byte[] salt,
                                   final int iterations, final int length) {
        // Arguments pass through unchanged, with no checks here.
        return KeyDerivation.transform(params, password, salt, iterations, length);
    }
}
