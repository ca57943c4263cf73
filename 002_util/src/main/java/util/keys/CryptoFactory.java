/*
 * Static facade that forwards key creation, wrapping and unwrapping to
 * util.cipher2.CryptoProvider. Each method is static synchronized and so locks the CryptoFactory
 * class, which means calls made through this class run one at a time.
 */
package util.keys;

import java.security.PublicKey;

public final class CryptoFactory {
    public synchronized static CryptoResult wrap(Destroyable key, PublicKey targetKey, String algorithm, byte[] data) throws CryptoException {
        return util.cipher2.CryptoProvider.wrap(key, targetKey, algorithm, data);
    }

    public synchronized static WrappedKeyResult unwrap(byte[] data, Destroyable unwrapKey) throws CryptoException {
        return util.cipher2.CryptoProvider.unwrap(data, unwrapKey);
    }

    public synchronized static Destroyable create() throws CryptoException {
        return util.cipher2.CryptoProvider.create();
    }
}
