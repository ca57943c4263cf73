/*
 * Abstract Token with protected fields for a key store, serial number and key material, and no
 * methods of its own.
 */
package util.otp.token;

import com.welrotec.idp.mobile.otp.Token;

import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;

public abstract class BaseToken implements Token {
    protected Sized keyStore;
    protected String serialNumber;
    protected KeyMaterial tokenData;
}
