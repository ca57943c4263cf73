/*
 * Three sources for the storage key, with DERIVED used whenever a configuration names none.
 */
package util.device.security.vault;

/**
 * How hard the storage key is derived from the configured key bytes (PBKDF2 iteration count in KeyCipher).
 */
public enum KeyStoreSource {
    REFERENCE,
    DERIVED,
    FIELD;

    /** Used when a configuration names no source; the same count KeyCipher takes for none. */
    public static final KeyStoreSource DEFAULT = DERIVED;
}
