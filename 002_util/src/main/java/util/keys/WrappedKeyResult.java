/*
 * Result of CryptoFactory.unwrap, pairing a KeyHolder session with raw bytes.
 */
package util.keys;

public interface WrappedKeyResult {
    public KeyHolder getSession();

    public byte[] getBytes();
}
