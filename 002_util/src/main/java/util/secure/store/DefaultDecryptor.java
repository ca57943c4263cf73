package util.secure.store;

import android.util.Base64;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.cipher3.CryptoUtil;

public class DefaultDecryptor implements KeyDerivation {

    @Override
    public byte[] derive(SecureString keyString, byte[] salt) {
        return CryptoUtil.decrypt(Base64.decode(keyString.toString(), 0), salt);
    }
}
