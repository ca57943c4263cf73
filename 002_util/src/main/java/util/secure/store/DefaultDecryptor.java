/*
 * Derives key bytes by Base64-decoding the key string with default flags and passing the result
 * with the salt to CryptoUtil.decrypt, rethrowing any WrappedException as an unchecked
 * IdpRuntimeException with the same message.
 */
package util.secure.store;

import android.util.Base64;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.util.SecureString;

import util.cipher3.CryptoUtil;
import util.error.WrappedException;

public class DefaultDecryptor implements KeyDerivation {

    @Override
    public byte[] derive(SecureString keyString, byte[] salt) {
        try {
            return CryptoUtil.decrypt(Base64.decode(keyString.toString(), 0), salt);
        } catch (WrappedException e) {
            throw new IdpRuntimeException(e, e.getMessage());
        }
    }
}
