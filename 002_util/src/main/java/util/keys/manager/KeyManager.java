package util.keys.manager;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import util.keys.sdk.cipher.CharCipher;
import util.idp.core.CodedException;
import util.idp.core.SecureIdpCore;
import util.credential.storage.ObservableSettings;
import util.credential.storage.SecretStore;
import util.device.probe.EncryptedRecord;

/**
 * Keeps the key read from the password store in memory and clears it when
 * the observed store reports a change: obtain, clean, and create.
 */
public final class KeyManager implements Observer {

    /**
     * Singleton reference to the <code>KeyManager</code>.
     */
    private static KeyManager instance;

    protected static EncryptedRecord keyBlob = null;

    protected static ObservableSettings settings = null;

    /**
     * Creates a new <code>KeyManager</code> observing the password store.
     */
    protected KeyManager() {
        settings = (ObservableSettings) SecureIdpCore.getInstance()
                .getPasswordStoreSource();
        settings.addObserver(this);
    }

    /**
     * Returns the key belonging to the username.
     *
     * @param username
     *            <code>String</code> containing the key identifier.
     * @return <code>byte[]</code> for the key.
     * @throws PasswordManagerException
     *             if the password store cannot be read.
     * @throws CodedException
     *             if the key cannot be obtained.
     */
    public static byte[] loadKey(final String username)
            throws PasswordManagerException, CodedException {
        byte[] key = null;
        initStore(username);

        key = keyBlob.getPayload();

        return key;
    }

    /**
     * Loads the key of the username from the password store unless one is
     * already held in memory.
     *
     * @param username
     *            <code>String</code> containing the username.
     *
     * @throws PasswordManagerException
     *             if the password store cannot be read.
     * @throws CodedException
     *             if the key cannot be obtained.
     */
    protected static void initStore(final String username)
            throws PasswordManagerException, CodedException {
        SecureByteArray secret = null;
        try {
            if (keyBlob == null) {
                if (instance == null) {
                    instance = new KeyManager();
                }
                secret = ((SecretStore) SecureIdpCore.getInstance()
                        .getPasswordStoreSource()).getSecret(username);
                keyBlob = new EncryptedRecord(secret.toByteArray(), true);
            }
        } finally {
            if (secret != null) {
                secret.wipe();
            }
        }
    }

    /**
     * Removes a key from the password store.
     *
     * @param keyAlias
     *            <code>String</code> containing the key alias (the one used as
     *            record identifier in the persistent storage).
     * @throws IOException
     *             declared by this method.
     */
    public static void clearKey(final String keyAlias) throws IOException {
        reset();
        SecretStore storedConfig = ((SecretStore) SecureIdpCore.getInstance()
                .getPasswordStoreSource());
        try {
            storedConfig.removeSecret(keyAlias);
        } catch (PasswordManagerException e) {
            // a failed removal is ignored
        }
    }

    /**
     * Clears the encrypted key from memory.
     */
    public static void reset() {
        if (null != keyBlob) {
            keyBlob.delete();
            keyBlob = null;
            settings.deleteObserver(instance);
            instance = null;
        }
    }

    @Override
    public synchronized void update(Observable observable, Object arg) {
        // the cached key is dropped only for the decoded entry name
        if ((arg instanceof String)
                && ((String) arg).equals(decryptName("").intern())) {
            reset();
        }
    }

    /**
     * Decrypts a name: the first four characters of the deciphered text are
     * the key for the rest.
     */
    private static String decryptName(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = CharCipher.decrypt(seed, chars);

        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * seed);
        }

        return new String(decoded, 4, decoded.length - 4);
    }

    private static long seed;

    static void initSeed() {
        seed = -3708751696340427657L;
    }

    static {
        initSeed();
        keyBlob = null;
        settings = null;
    }
}
