/*
 * Seals values in memory with AES-GCM and keeps them in a map keyed by the hex string of each
 * entry's bytes. The constructor derives one AES-256 key from the key bytes and the name. update
 * seals with a fresh random IV and stores the IV and ciphertext together, and decrypt splits them
 * again. Every method locks on the instance because the HashMap is shared.
 */
package util.net.session;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import util.app.core.supplier.ByteSupplier;
import util.app.security.material.ChainValidator;
import util.codec5.ByteArrays;
import util.codec5.HexEncoder;
import util.device.security.vault.KeyStoreSource;
import util.sdk.core.errors.StoreException;

/**
 * Keeps values under byte keys, each value sealed with AES-GCM under a key derived from the
 * store key bytes and the store name.
 */
final class CipherEngine {

    private static final int IV_LENGTH = 12;

    private final SecretKeySpec key;
    private final Map<String, byte[]> sealed = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();

    CipherEngine(byte[] keyData, byte[] name, KeyStoreSource source, ByteSupplier hostVerifier,
                 ChainValidator chainValidator) throws StoreException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(keyData);
            // digest(name) hashes the name after keyData, so the key is SHA-256 of keyData
            // followed by name: 32 bytes.
            byte[] derived = digest.digest(name);
            key = new SecretKeySpec(derived, "AES");
            // SecretKeySpec keeps its own copy of the bytes, so handing derived to fillAll
            // afterwards leaves the key unchanged.
            ByteArrays.fillAll(derived);
        } catch (GeneralSecurityException e) {
            throw new StoreException(e.getMessage(), e);
        }
    }

    /**
     * Seals length bytes of data from offset and keeps them under the key.
     */
    synchronized void update(byte[] entry, byte[] data, int offset, int length) throws StoreException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV for every seal keeps GCM from reusing an IV under the same key.
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            // Stored as the IV, then the ciphertext with its 16-byte tag. Sealing 20 bytes stores
            // 12 + 20 + 16 = 48 bytes and replaces any value under the same entry.
            sealed.put(HexEncoder.toHex(entry), ByteArrays.concat(iv, cipher.doFinal(data, offset, length)));
        } catch (GeneralSecurityException e) {
            throw new StoreException(e.getMessage(), e);
        }
    }

    /**
     * @return the value kept under the key, or null when there is none.
     */
    synchronized byte[] decrypt(byte[] entry) throws StoreException {
        // Byte arrays hash by identity, so the entry is looked up by its hex string to match by
        // content.
        byte[] value = sealed.get(HexEncoder.toHex(entry));
        if (value == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 stored bytes are the IV. If the rest was altered, the tag check fails
            // and surfaces as StoreException.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, value, 0, IV_LENGTH));
            return cipher.doFinal(value, IV_LENGTH, value.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new StoreException(e.getMessage(), e);
        }
    }

    synchronized boolean contains(byte[] entry) {
        return sealed.containsKey(HexEncoder.toHex(entry));
    }

    synchronized void remove(byte[] entry) {
        byte[] value = sealed.remove(HexEncoder.toHex(entry));
        ByteArrays.fillAll(value);
    }

    synchronized void clear() {
        for (byte[] value : sealed.values()) {
            ByteArrays.fillAll(value);
        }
        sealed.clear();
    }
}
