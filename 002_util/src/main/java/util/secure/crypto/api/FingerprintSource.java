/*
 * Contract for a store of byte-array entries keyed by byte arrays: applyConfig comes before the
 * other calls, then entries are written whole or from a slice, read, listed, erased singly or all,
 * and the store is closed. Every call except isReady may fail with CryptoException.
 */
package util.secure.crypto.api;

import java.util.ArrayList;

import util.device.security.vault.Config;

/**
 * A secure key-value storage: configured once, then keys and values are kept encrypted.
 */
public interface FingerprintSource {
    void applyConfig(Config config) throws CryptoException;

    boolean verify(byte[] value, byte[] key) throws CryptoException;

    void put(byte[] key, byte[] value) throws CryptoException;

    /**
     * Stores only length bytes of data starting at offset under key, not the whole array.
     */
    void putSlice(byte[] key, byte[] data, int offset, int length) throws CryptoException;

    byte[] read(byte[] key) throws CryptoException;

    ArrayList<byte[]> listEntries() throws CryptoException;

    void erase(byte[] key) throws CryptoException;

    void clear() throws CryptoException;

    void wipe() throws CryptoException;

    void close() throws CryptoException;

    boolean isReady();

    boolean isAvailable() throws CryptoException;
}
