/*
 * Single-method contract that fills the caller's array in place and reports a failure as
 * CryptoException.
 */
package util.security.cipher.source;

import util.secure.crypto.api.CryptoException;

/**
 * Random source of the secure storage: fills the given array with random bytes.
 */
public interface ResultCallback {
    void nextBytes(byte[] bytes) throws CryptoException;
}
