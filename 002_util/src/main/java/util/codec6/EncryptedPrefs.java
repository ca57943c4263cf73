/*
 * Stores byte blobs as Base64 strings in a named, app-private SharedPreferences file, fetching the
 * file from the app context anew on each call.
 */
package util.codec6;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import util.device.sdk.app.ConfigManager;

/**
 * Private preferences file of a {@link KeyCipher}: keeps its sealed key blobs (already encrypted by
 * KeyCipher) under string names, Base64-encoded.
 */
final class EncryptedPrefs {
    private final String name;

    EncryptedPrefs(final String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        // Looked up on every call rather than kept in a field, so the context comes from
        // ConfigManager each time.
        return ConfigManager.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** @return the blob stored under the key, or null if there is none */
    byte[] read(final String key) {
        final String value = prefs().getString(key, null);
        // Uses the same NO_WRAP flag as write, so the stored single-line string decodes back to
        // the original bytes.
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    void write(final String key, final byte[] value) {
        // commit writes synchronously before returning.
        prefs().edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).commit();
    }

    void replace(final String key, final byte[] value) {
        // Same as write: putString overwrites any value already under the key.
        write(key, value);
    }

    boolean contains(final String key) {
        return prefs().contains(key);
    }

    void clear() {
        prefs().edit().clear().commit();
    }
}
