/*
 * Backs an EncryptedValueStore with one ParameterSet passed as both of its first two arguments and
 * stores a 16-byte value under PrivacyDomains.PROTECTED. It checks that the raw stored bytes
 * differ while load returns the original, that a store with a different iv does not recover it,
 * and that CipherSpec.PRIMARY passes through unchanged.
 */
package util.crypto.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

import util.fingerprint.model.CipherSpec;
import util.idp.core.params.ParameterSet;
import util.sdk.crypto.domains.PrivacyDomains;

/**
 * The store ProvisioningDecryptor reads the provisioning payload through: a value of the
 * protected domain is kept encrypted with the key made of salt and iv and read back in clear;
 * a value of any other domain is kept as it is.
 */
public class EncryptedValueStoreTest {

    @Test
    public void protectedValuesAreKeptEncrypted() throws Exception {
        ParameterSet storage = new ParameterSet();
        EncryptedValueStore store = new EncryptedValueStore(storage, storage, new byte[] {1, 2, 3}, new byte[] {4, 5});
        byte[] value = new byte[16];
        for (int i = 0; i < value.length; i++) {
            value[i] = (byte) (7 * i + 1);
        }

        // A clone is stored so the checks below still compare against the untouched original,
        // whatever store does with the array it is given.
        store.store(PrivacyDomains.PROTECTED, value.clone());
        assertFalse(Arrays.equals(value, storage.read(PrivacyDomains.PROTECTED)));
        assertArrayEquals(value, store.load(PrivacyDomains.PROTECTED));

        // another salt and iv make another key
        EncryptedValueStore other = new EncryptedValueStore(storage, storage, new byte[] {1, 2, 3}, new byte[] {4, 6});
        // Only the last iv byte differs, 6 instead of 5, and that change alone keeps the value
        // from being recovered.
        assertFalse(Arrays.equals(value, other.load(PrivacyDomains.PROTECTED)));

        store.store(CipherSpec.PRIMARY, new byte[] {9, 8});
        assertArrayEquals(new byte[] {9, 8}, storage.read(CipherSpec.PRIMARY));
        assertArrayEquals(new byte[] {9, 8}, store.load(CipherSpec.PRIMARY));
    }
}
