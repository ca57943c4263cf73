/*
 * Static entry point with two calls: create builds a storage provider of the given type and name
 * through a new ProviderFactory, and register installs the random source on CodecProvider.
 */
package util.device.security.vault;

import util.codec6.CodecProvider;
import util.codec6.ProviderFactory;
import util.secure.crypto.api.CryptoException;
import util.secure.crypto.api.FingerprintSource;
import util.secure.crypto.api.ProviderType;
import util.security.cipher.source.ResultCallback;

/**
 * Entry to the secure storage: creates storages and sets the random source they use.
 */
public final class CallbackRegistry {
    private CallbackRegistry() {
    }

    public static FingerprintSource create(final ProviderType type, final String name) throws CryptoException {
        return new ProviderFactory().createProvider(type, name);
    }

    public static void register(final ResultCallback random) throws CryptoException {
        CodecProvider.setProvider(random);
    }
}
