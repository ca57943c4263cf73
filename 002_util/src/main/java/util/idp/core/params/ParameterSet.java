/*
 * In-memory map from credential to bytes that copies on the way in and on the way out. Neither the
 * caller's array nor a returned array can change the stored value. write and put do the same
 * thing.
 */
package util.idp.core.params;

import java.util.HashMap;
import java.util.Map;

import util.store.Credential;
import util.store.CredentialReader;
import util.store.CredentialWriter;

/**
 * Values held in memory under their credential.
 */
public class ParameterSet implements CredentialReader, CredentialWriter {
    private final Map<Credential, byte[]> values = new HashMap<>();

    public void put(Credential credential, byte[] bytes) {
        // Cloning means a null bytes throws NullPointerException. A second put under an equal
        // credential replaces the first value.
        values.put(credential, bytes.clone());
    }

    @Override
    public byte[] read(Credential credential) {
        byte[] bytes = values.get(credential);
        // An unknown credential gives null; a stored value always comes back as a fresh copy.
        return bytes == null ? null : bytes.clone();
    }

    @Override
    public void write(Credential credential, byte[] bytes) {
        put(credential, bytes);
    }
}
