/*
 * Read access to stored key names: list them or test one; either call may throw
 * IdpStorageException.
 */
package util.storage2;

import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.Set;

public interface KeyStorage
{
    Set<String> getKeys() throws IdpStorageException;

    boolean containsKey(String key) throws IdpStorageException;
}
