/*
 * Result of CryptoFactory.wrap, pairing a Destroyable result with raw bytes.
 */
package util.keys;

public interface CryptoResult {
    public Destroyable getResult();

    public byte[] getBytes();
}
