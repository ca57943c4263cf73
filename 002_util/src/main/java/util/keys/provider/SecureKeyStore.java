/*
 * Keeps keys in a PKCS#12 KeyStore file in the application's files directory. The store is loaded
 * lazily on first use and cached until authenticate replaces the password. Every operation goes
 * through open(), which loads the file or starts an empty store when the file is missing. Changes
 * stay in memory until commit writes the whole store back with the current password. All public
 * methods are synchronized on the instance, so the cached store and the password are never used by
 * two of them at once.
 */
package util.keys.provider;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import util.storage.KeyStorage;

/**
 * Key repository in a password protected PKCS#12 file of the application. The repository file
 * is named by the repository id; the key and key pair ids name the entries of the repository
 * owner.
 */
public abstract class SecureKeyStore implements KeyStorage {

    private static final String TYPE = "PKCS12";

    protected final String keyRepositoryID;
    protected final String keyID;
    protected final String pairKeyID;

    /**
     * Empty until authenticate is called, so a store opened before then is loaded and saved with
     * an empty password.
     */
    private char[] password = new char[0];
    private KeyStore keyStore;

    protected SecureKeyStore(final String keyRepositoryID, final String keyID, final String pairKeyID) {
        this.keyRepositoryID = keyRepositoryID;
        this.keyID = keyID;
        this.pairKeyID = pairKeyID;
    }

    @Override
    public synchronized void authenticate(final SecureString password) {
        this.password = password == null ? new char[0] : password.toString().toCharArray();
        // Dropping the cached store makes the next open() reload the file with the new password;
        // changes that were not committed are lost.
        this.keyStore = null;
    }

    @Override
    public synchronized boolean isAvailable() throws IOException {
        // Only checks that the file exists without opening it, so a wrong password shows up later,
        // in open().
        return file().exists();
    }

    @Override
    public synchronized Set<String> listAliases() throws IOException {
        try {
            // Copied into a new set, so changing the returned set does not affect the store.
            return new HashSet<>(Collections.list(open().aliases()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public synchronized byte[] readKey(final String alias) throws IOException {
        try {
            Key key = open().getKey(alias, password);
            // An unknown alias gives null; each entry is read with the same password that protects
            // the file.
            return key == null ? null : key.getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    @Override
    public synchronized void wipeAll() throws IOException {
        try {
            KeyStore store = open();
            for (String alias : Collections.list(store.aliases())) {
                // Deleting while iterating works because Collections.list has already copied the
                // aliases into a list.
                store.deleteEntry(alias);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        // The deletions are written out at once. With no file present, this still creates one that
        // holds an empty store.
        commit();
    }

    @Override
    public synchronized void commit() throws IOException {
        try {
            KeyStore store = open();
            // Overwrites the whole file on each commit with the entire cached store.
            try (OutputStream out = new FileOutputStream(file())) {
                store.store(out, password);
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private KeyStore open() throws IOException, GeneralSecurityException {
        if (keyStore == null) {
            KeyStore store = KeyStore.getInstance(TYPE);
            File file = file();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    store.load(in, password);
                }
            } else {
                // load(null, password) starts an empty store, so a missing file is not an error;
                // nothing reaches disk until commit.
                store.load(null, password);
            }
            keyStore = store;
        }
        return keyStore;
    }

    private File file() {
        // The path depends only on the repository id, so two instances with the same id share one
        // file.
        return new File(ApplicationContextHolder.getContext().getFilesDir(), keyRepositoryID);
    }
}
