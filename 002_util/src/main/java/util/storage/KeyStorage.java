/*
 * Contract for a key store: authenticate with a password, check availability, list aliases, read
 * key bytes by alias, commit changes or wipe everything.
 */
package util.storage;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.IOException;
import java.util.Set;

import util.idp.core.CodedException;

public interface KeyStorage {
    void wipeAll() throws IOException, CodedException;

    Set<String> listAliases() throws IOException;

    byte[] readKey(String alias) throws IOException;

    void authenticate(SecureString password);

    boolean isAvailable() throws IOException;

    void commit() throws IOException;
}
