/*
 * Package-private contract that turns a password and salt into raw key bytes.
 */
package util.secure.store;

import com.welrotec.idp.mobile.core.util.SecureString;

interface KeyDerivation {

    public byte[] derive(SecureString password, byte[] salt);
}
