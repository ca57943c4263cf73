/*
 * Ties one generated or stored alias to a label, a password flag and a key handle from
 * CryptoProvider. The first constructor sets up a new entry: it sets the password (or a built-in
 * default when none is given), stores 128 random bytes under a fixed entry name, closes the key
 * unless asked to keep it open, then writes label and flag to SecurePrefs. The second constructor
 * reloads those values for an existing alias. acquire and release count nested opens of the key,
 * and changePassword wraps the provider call in one such acquire/release pair before persisting.
 */
package util.credential.storage;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;

import util.crypto.codec2.RandomSource;
import util.device.probe.SecureBytes;
import util.device.probe.SecureStringImpl;
import util.secure.crypto.api.FingerprintSource;
import util.hex.HexCodec;
import util.idp.core.CodedException;

public final class PasswordSession {
    /**
     * Fixed entry name, built once in the static initializer, under which the random key data is
     * stored and later read by loadKeyData.
     */
    private static final byte[] nameBytes;
    private final SecurePrefs registry;
    private final CryptoProvider provider;
    private final String alias;
    private String label;
    private FingerprintSource keyHandle;
    // Number of nested acquire() calls currently holding the key open
    private int openCount = 0;

    /**
     * True only when a caller-supplied password protects the key rather than the built-in default;
     * written to the registry together with the label.
     */
    private boolean hasPassword;

    PasswordSession(SecurePrefs registry, CryptoProvider provider,
                    String downloadToken, SecureString sid, boolean active) throws PasswordManagerException, CodedException {
        this.registry = registry;
        this.provider = provider;
        alias = registry.generateToken();
        label = downloadToken;
        keyHandle = provider.openKeyHandle(alias);
        // Recorded before sid may be swapped for the default, so it reflects what the caller
        // passed.
        hasPassword = sid != null;
        boolean isGenerated = false;
        if (sid == null) {
            byte[] populateToken = HexCodec.hexToBytes(decodeString(11, 107,
                    64, "", true).intern());
            sid = new SecureStringImpl(populateToken, true);
            isGenerated = true;
        }
        try {
            provider.setPassword(keyHandle, sid);
            SecureByteArray sbr = null;
            try {
                // The random bytes are wiped in the finally block whether or not storeKey
                // succeeds.
                sbr = new SecureBytes(new RandomSource().nextBytes(128), true);
                provider.storeKey(keyHandle, nameBytes, sbr);
            } finally {
                if (sbr != null) {
                    sbr.wipe();
                }
            }
        } finally {
            // Only the default created here is wiped; a caller's sid stays theirs to manage.
            if (isGenerated) {
                sid.wipe();
            }
        }
        // When not active the key is left closed and openCount stays 0, so the first acquire must
        // supply the password.
        if (!active) {
            provider.releaseKey(keyHandle);
        }
        // Runs last, so the registry entry is written only after every provider step above has
        // succeeded.
        persist();
    }

    PasswordSession(SecurePrefs registry, CryptoProvider provider, String alias) throws PasswordManagerException {
        this.registry = registry;
        this.provider = provider;
        this.alias = alias;
        label = registry.getRawValue(alias);
        hasPassword = registry.getFlag(alias);
        keyHandle = provider.openKeyHandle(this.alias);
    }

    String getAlias() {
        return alias;
    }

    String getLabel() {
        return label;
    }

    boolean isPasswordSet() {
        return hasPassword;
    }

    synchronized boolean isOpen() throws PasswordManagerException {
        return provider.isOpen(keyHandle);
    }

    /**
     * The first call opens the key with the given password or the default and sets the count to 1;
     * calls while open only increment it. For example, two acquires then one release leave the key
     * open with a count of 1.
     */
    synchronized void acquire(SecureByteArray val) throws PasswordManagerException {
        if (!isOpen()) {
            boolean shouldDestroySObj = false;
            if (val == null) {
                byte[] iva = HexCodec.hexToBytes(decodeString(11, 107,
                        64, "", true).intern());
                val = new SecureStringImpl(iva, true);
                shouldDestroySObj = true;
            }
            try {
                provider.setPassword(keyHandle, val);
                openCount = 1;
            } finally {
                if (shouldDestroySObj) {
                    val.wipe();
                }
            }
        } else {
            ++openCount;
        }
    }

    synchronized void release() throws PasswordManagerException {
        // A count of 1 closes the key and drops to 0; a count of 0 does nothing, so extra release
        // calls never drive the count negative.
        if (openCount == 1) {
            if (isOpen()) {
                provider.releaseKey(keyHandle);
            }
            --openCount;
        } else if (openCount > 1) {
            --openCount;
        }
    }

    synchronized void changePassword(SecureString oldVal, SecureString newVal) throws PasswordManagerException {
        boolean shouldDestroySObjP1 = false;
        if (oldVal == null) {
            byte[] iv = HexCodec.hexToBytes(decodeString(11, 107, 64,
                    "", true).intern());
            oldVal = new SecureStringImpl(iv, true);
            shouldDestroySObjP1 = true;
        }
        try {
            boolean shouldDestroySObjP2 = false;
            if (newVal == null) {
                byte[] iv = HexCodec.hexToBytes(decodeString(11, 107, 64,
                        "", true).intern());
                newVal = new SecureStringImpl(iv, true);
                shouldDestroySObjP2 = true;
            }
            try {
                // Opening with the old password first checks it; the release in finally undoes
                // only this call's increment, so a key already held open by others stays open.
                acquire(oldVal);
                try {
                    provider.changePassword(keyHandle, oldVal, newVal);
                } finally {
                    release();
                }
                // A null new password means the default is now in force, so the flag becomes
                // false.
                hasPassword = !shouldDestroySObjP2;
            } finally {
                if (shouldDestroySObjP2) {
                    newVal.wipe();
                }
            }
        } finally {
            if (shouldDestroySObjP1) {
                oldVal.wipe();
            }
        }
        persist();
    }

    SecureBytes loadKeyData() throws PasswordManagerException {
        return provider.loadKey(keyHandle, nameBytes);
    }

    private void persist() {
        registry.storeFlagged(alias, label, hasPassword);
    }

    // Value subtracted from every character when decoding a literal
    private static int sk = 49;

    /**
     * Decodes an obfuscated literal: offsets each character, rotates the result
     * by {@code shift} positions and optionally reverses it.
     */
    private static String decodeString(int shift, int offset, int len, String s, boolean reverse) {
        char[] chars = null;
        if (s != null) {
            chars = s.toCharArray();
        }
        // Each character gets offset added and sk subtracted, then the array is rotated left by
        // shift and optionally reversed. With count 5 and shift 2, "abcde" rotates to "cdeab", and
        // reversing gives "baedc".
        int j = shift;
        int n = offset;
        int count = len;
        char[] data = chars;
        char[] out = new char[count];
        for (int i = 0; i < count; i++) {
            out[i] = (char) (n + data[i]);
            out[i] -= sk;
        }
        if (j > 0) {
            char[] tmp = new char[count];
            System.arraycopy(out, 0, tmp, 0, count);
            System.arraycopy(tmp, 0, out, count - j, j);
            System.arraycopy(tmp, j, out, 0, count - j);
        }
        if (reverse) {
            char[] tmp = new char[count];
            int i = 0;
            while (i < count) {
                tmp[i] = out[count - i - 1];
                i++;
            }
            out = tmp;
        }
        return new String(out);
    }

    static {
        nameBytes = (decodeString(18, 143, 23, "", true)).intern().getBytes();
    }
}
