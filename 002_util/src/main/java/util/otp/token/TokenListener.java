/*
 * Callback contract to build a token from a serial number and byte data, apply counter updates to
 * a token, and report errors.
 */
package util.otp.token;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.Token;

import java.util.Map;

public interface TokenListener {

    Token createToken(final String sn, final byte[] tdata) throws IdpException;

    void updateToken(final Token token, final Map<String, String> updatedCounters);

    void onError(IdpException error);
}
