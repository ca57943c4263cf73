/*
 * Keeps a provisioning session and a FingerprintToken, both checked non-null on construction.
 * Calling register clears any pending result, binds the session's parameters to the
 * FingerprintToken and then removes the FingerprintToken's entry for the activation code, in that
 * order. Result is an inner holder for an error, a token and an extras map, and encodeByte packs
 * an int into a one-byte array.
 */
package util.token;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;

import java.util.HashMap;
import java.util.Map;

import util.device.probe.CodecUtil;
import util.fingerprint.model.FingerprintToken;
import util.idp.core.CodedException;
import util.provisioning.ProvisioningResult;
import util.provisioning.ProvisioningSession2;

public class TokenProvisioner 
{
    public FingerprintToken callback;
    public ProvisioningSession2 provider;
    protected ProvisioningResult pending;

    public TokenProvisioner(ProvisioningSession2 provider, FingerprintToken callback)
    {
        CodecUtil.requireAllNonNull(provider, callback);
        this.provider = provider;
        this.callback = callback;
    }

    public void register(String activationCode, int type)
        throws IdpNetworkException, IdpStorageException, PasswordManagerException, 
        DeviceFingerprintException, IdpProvisioningException, CodedException
    {
        CodecUtil.requireAllNonNull(activationCode);
        CodecUtil.requireAllNonNull(type);
        // Cleared first, so if a later step throws, no result from an earlier registration is left
        // behind.
        pending = null;
        provider.getParameters().bindTo(callback);
        callback.removeEntry(activationCode);
    }

    public class Result
    {
        private IdpException error;
        private Token token;
        /**
         * The constructor overwrites this initial map with its argument, so extras is null
         * whenever null is passed in.
         */
        private Map<String, String> extras = new HashMap<>();

        public Result(IdpException error, Token token, Map<String, String> extras)
        {
            this.error = error;
            this.token = token;
            this.extras = extras;
        }

        public IdpException getError() {
            return error;
        }

        public Token getToken() {
            return token;
        }

        public Map<String, String> getExtras() {
            return extras;
        }
    }

    /**
     * The cast keeps only the low 8 bits as a signed byte: 200 gives {-56}, 256 gives {0}.
     */
    public static byte[] encodeByte(int value) 
    {
        byte[] returnArr = new byte[1];
        returnArr[0] = (byte) value;
        return returnArr;
    }
}
