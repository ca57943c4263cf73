package util.app.core.supplier;

/**
 * Gives the key bytes a secure storage binds its key to (e.g. the device key or the device fingerprint).
 */
public interface ByteSupplier {
    byte[] getKey();
}
