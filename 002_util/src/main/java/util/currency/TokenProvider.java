package util.currency;

import android.os.AsyncTask;

import com.welrotec.idp.mobile.core.IdpConfiguration;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.cap.CapToken;
import com.welrotec.idp.mobile.otp.cap.CapTokenManager;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import util.bufferops.TokenEntry;
import util.device.probe.CodecUtil;
import util.fingerprint.model.CipherSpec;
import util.fingerprint.model.FingerprintToken;
import util.fingerprint.model.KeyHandleFactory;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.idp.core.CodedException;
import util.idp.core.SecretStore;
import util.idp.core.SecureIdpCore;
import util.otp.token.BaseTokenStore;
import util.otp.token.RootPolicyConfiguration;
import util.otp.token.TokenListener;
import util.provisioning.BaseProvisioningConfiguration;
import util.provisioning.ProvisioningResult;
import util.provisioning.ProvisioningSession2;
import util.token.TokenProvisioner;

/**
 * Manager of the soft CAP tokens: provisions them (at once or in the background, the result then
 * going to the application through {@code TokenProvider$1} on the main thread) and opens them.
 * A CAP token record is of version 1 and written with the CAP type.
 */
public class TokenProvider extends BaseTokenStore implements CapTokenManager {

    /** The type a CAP token record is written with by its provisioning. */
    private static final byte CAP_TYPE = 1;

    @Override
    public Set<String> collectTokenNames() throws IdpStorageException {
        Set<String> tokenNames = tokenStore.keys();
        Set<String> ret = new HashSet<String>();
        try {
            for (String tokenName : tokenNames) {
                if (kindOf(tokenName) == 1 && tagOf(tokenName) == CAP_TYPE) {
                    ret.add(tokenName);
                }
            }
        } catch (CodedException inspected) {
            throw new IdpStorageException(1010, inspected.getCode(), inspected, inspected.getMessage());
        } finally {
            tokenNames.clear();
        }
        return ret;
    }

    @Override
    public <T extends CapToken> T getToken(String tokenId)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
        CodecUtil.requireAllNonNull(tokenId);
        return openToken(tokenId, null);
    }

    @Override
    public <T extends CapToken> T getToken(String tokenId, byte[] password)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
        CodecUtil.requireAllNonNull(tokenId, password);
        return openToken(tokenId, password);
    }

    @Override
    public <T extends CapToken> T getTokenWithUserTokenId(int userTokenId)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
        for (String tokenName : getTokenNames()) {
            T token = getToken(tokenName);
            if (token != null && token.getUserTokenId() == userTokenId) {
                return token;
            }
        }
        return null;
    }

    @Override
    public <T extends CapToken> T getTokenWithUserTokenId(int userTokenId, byte[] password)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
        for (String tokenName : getTokenNames()) {
            T token = getToken(tokenName, password);
            if (token != null && token.getUserTokenId() == userTokenId) {
                return token;
            }
        }
        return null;
    }

    @Override
    public <T extends CapToken> T createToken(String tokenId, ProvisioningConfiguration provisioningConfiguration)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException {
        return createToken(tokenId, provisioningConfiguration, DeviceFingerprintTokenPolicy.DEFAULT);
    }

    @Override
    public <T extends CapToken> T createToken(String tokenId, ProvisioningConfiguration provisioningConfiguration,
            DeviceFingerprintTokenPolicy deviceFingerprintTokenPolicy)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException {
        CodecUtil.requireAllNonNull(tokenId, provisioningConfiguration, deviceFingerprintTokenPolicy);
        provision(tokenId, provisioningConfiguration, deviceFingerprintTokenPolicy);
        byte[] customData = deviceFingerprintTokenPolicy.getDeviceFingerprintSource().getCustomData();
        return customData == null ? this.<T>getToken(tokenId) : this.<T>getToken(tokenId, customData);
    }

    @Override
    public void createToken(String tokenId, ProvisioningConfiguration provisioningConfiguration,
            DeviceFingerprintTokenPolicy deviceFingerprintTokenPolicy, TokenCreationCallback callback) {
        CodecUtil.requireAllNonNull(tokenId, provisioningConfiguration, deviceFingerprintTokenPolicy, callback);
        TokenListener listener = new TokenProvider$1(this, callback);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(
                () -> provisionInBackground(tokenId, provisioningConfiguration, deviceFingerprintTokenPolicy, listener));
    }

    /**
     * Creates a token that does not fail when the device fingerprint no longer matches.
     */
    @Override
    public void createLowPlatformCouplingToken(String tokenId, ProvisioningConfiguration provisioningConfiguration,
            TokenCreationCallback callback) {
        createToken(tokenId, provisioningConfiguration,
                new DeviceFingerprintTokenPolicy(false, DeviceFingerprintSource.DEFAULT), callback);
    }

    private void provisionInBackground(String tokenId, ProvisioningConfiguration configuration,
            DeviceFingerprintTokenPolicy policy, TokenListener listener) {
        try {
            Map<String, String> extras = provision(tokenId, configuration, policy);
            Token token = listener.createToken(tokenId, policy.getDeviceFingerprintSource().getCustomData());
            listener.updateToken(token, extras);
        } catch (IdpException error) {
            listener.onError(error);
        }
    }

    /**
     * Provisions the token and records it.
     *
     * @return the attributes the server sent with the token.
     */
    private Map<String, String> provision(String tokenId, ProvisioningConfiguration configuration,
            DeviceFingerprintTokenPolicy policy)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException {
        ensureReady();
        checkRootPolicy(tokenId);
        if (getTokenNames().contains(tokenId)) {
            throw new IdpStorageException("Token already exists: " + tokenId);
        }
        int protocol = ((BaseProvisioningConfiguration) configuration).getProtocolVersion();
        try {
            CapProvisioner provisioner = new CapProvisioner(
                    ((BaseProvisioningConfiguration) configuration).openSession(tokenId),
                    new FingerprintToken(policy, protocol));
            provisioner.register(tokenId, protocol);
            addToken(tokenId);
            return provisioner.extras;
        } catch (CodedException inspected) {
            throw new IdpStorageException(inspected.getCode(), inspected.getMessage());
        } catch (IdpProvisioningException provisioningFailure) {
            throw new IdpStorageException("Provisioning failed for token " + tokenId + ": "
                    + provisioningFailure.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends CapToken> T openToken(String tokenId, byte[] customData)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException {
        ensureLoaded();
        checkRootPolicy(tokenId);
        try {
            if (!hasToken(tokenId)) {
                return null;
            }
            if (isPending(tokenId)) {
                storeEntry(tokenId, customData);
            } else if (isCached(tokenId)) {
                clearEntry(tokenId);
            }
            KeyMaterial keyMaterial = KeyHandleFactory.createKeyHandle(tokenId, customData);
            Sized fingerprint = KeyHandleFactory.createSizedHandleWithData(tokenId, customData);
            if (keyMaterial.getVersion() != 1 || keyMaterial.getTag() != CAP_TYPE) {
                return null;
            }
            return (T) new TokenEntry(tokenId, keyMaterial, fingerprint);
        } catch (CodedException inspected) {
            throw new IdpStorageException(1010, inspected.getCode(), inspected, inspected.getMessage());
        } finally {
            SecretStore.releaseSession();
        }
    }

    /**
     * Applies the token root policy of the OTP configuration when the device is rooted.
     */
    private void checkRootPolicy(String tokenId) throws IdpStorageException {
        SecureIdpCore core = SecureIdpCore.getInstance();
        IdpConfiguration configuration = core.getConfiguration(OtpConfiguration.class.getName());
        if (configuration instanceof RootPolicyConfiguration) {
            OtpConfiguration.TokenRootPolicy rootPolicy = ((RootPolicyConfiguration) configuration).getTokenRootPolicy();
            if (rootPolicy != OtpConfiguration.TokenRootPolicy.IGNORE
                    && core.getRootDetector().getRootStatus() == RootDetector.RootStatus.ROOTED) {
                applyPolicy(rootPolicy, tokenId);
            }
        }
    }

    /**
     * Provisioning of a CAP token: the token data from the server is written with the CAP type.
     */
    private static final class CapProvisioner extends TokenProvisioner {

        /** The attributes the server sent with the token. */
        Map<String, String> extras = new HashMap<String, String>();

        CapProvisioner(ProvisioningSession2 session, FingerprintToken token) {
            super(session, token);
        }

        @Override
        public void register(String tokenId, int protocol) throws IdpNetworkException, IdpStorageException,
                PasswordManagerException, DeviceFingerprintException, IdpProvisioningException, CodedException {
            CodecUtil.requireAllNonNull(tokenId);
            ProvisioningResult result = provider.getParameters();
            try {
                if (result.getMode() != CAP_TYPE) {
                    throw new IdpProvisioningException("Not a CAP token: type " + result.getMode());
                }
                result.bindTo(callback);
                callback.write(CipherSpec.PRIMARY, encodeByte(CAP_TYPE));
                if (result.isReady()) {
                    callback.encryptWithNonce(result.getSeed(), result.getNonce());
                }
                callback.removeEntry(tokenId);
                if (result.getExtras() != null) {
                    extras = result.getExtras();
                }
            } finally {
                result.release();
            }
        }
    }
}
