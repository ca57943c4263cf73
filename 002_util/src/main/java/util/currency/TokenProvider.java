/*
 * Keeps CAP tokens in the shared token store. Creating a token checks readiness, the root policy
 * and that the name is free. It then provisions either at once through register or in the
 * background through executeProvisioning, and records the name with addToken. Opening a token goes
 * through openToken, which settles a pending or cached entry, builds key material and a sized
 * handle from the name and optional custom data, and returns a TokenEntry only for a version-1 CAP
 * record. Lookup by user token id opens each listed name in turn.
 */
package util.currency;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.cap.CapToken;
import com.welrotec.idp.mobile.otp.cap.CapTokenManager;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import util.bufferops.TokenEntry;
import util.device.probe.CodecUtil;
import util.fingerprint.model.FingerprintToken;
import util.fingerprint.model.KeyHandleFactory;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.idp.core.CodedException;
import util.idp.core.SecretStore;
import util.otp.client.provision.TokenProvisioner;
import util.otp.token.BaseTokenStore;
import util.provisioning.BaseProvisioningConfiguration;

/**
 * Manager of the soft CAP tokens: provisions them through the CAP {@link TokenProvisioner} (at once
 * or in the background, the result then going to the application through {@code TokenProvider$1}
 * on the main thread) and opens them. A CAP token record is of version 1 and written with the CAP
 * type, the state the provisioner expects.
 */
public class TokenProvider extends BaseTokenStore implements CapTokenManager {

    /** The type a CAP token record is written with by its provisioning. */
    private static final byte CAP_TYPE = 1;

    @Override
    public Set<String> collectTokenNames() throws IdpStorageException {
        // The key set is cleared in the finally block whether or not the scan fails. The names
        // that match are first added to the new set ret, so the returned set keeps them.
        Set<String> tokenNames = tokenStore.keys();
        Set<String> ret = new HashSet<String>();
        try {
            for (String tokenName : tokenNames) {
                // A name is kept only when its kind is 1 and its tag equals CAP_TYPE; any other
                // record in the shared store is skipped.
                if (kindOf(tokenName) == 1 && tagOf(tokenName) == CAP_TYPE) {
                    ret.add(tokenName);
                }
            }
        } catch (CodedException inspected) {
            // A CodedException on any one name ends the whole scan. It is wrapped with code 1010
            // plus its own code, so callers see only IdpStorageException.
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
        // Passing null custom data builds the key handle from the name alone.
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
        // Linear search: each listed token is opened until one has a matching user token id. The
        // result is null when none matches or the list is empty.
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
            // The same password is passed to every token opened, and an exception from any one of
            // them ends the search.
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
        // Provisioning must finish and the name be recorded before the token is opened below.
        provision(tokenId, provisioningConfiguration, deviceFingerprintTokenPolicy);
        byte[] customData = deviceFingerprintTokenPolicy.getDeviceFingerprintSource().getCustomData();
        // The token is reopened with the fingerprint source's custom data when there is any,
        // matching what was given to provisioning. With none, the overload without a password is
        // used.
        return customData == null ? this.<T>getToken(tokenId) : this.<T>getToken(tokenId, customData);
    }

    @Override
    public void createToken(final String tokenId, ProvisioningConfiguration provisioningConfiguration,
            DeviceFingerprintTokenPolicy deviceFingerprintTokenPolicy, final TokenCreationCallback callback) {
        CodecUtil.requireAllNonNull(tokenId, provisioningConfiguration, deviceFingerprintTokenPolicy, callback);
        // The cast requires a BaseProvisioningConfiguration; any other implementation throws
        // ClassCastException, which the catch below does not handle.
        int protocol = ((BaseProvisioningConfiguration) provisioningConfiguration).getProtocolVersion();
        try {
            TokenProvisioner provisioner = openProvisioner(tokenId, provisioningConfiguration,
                    deviceFingerprintTokenPolicy, protocol);
            // The name is recorded before background provisioning runs; the error path below calls
            // forget to undo this.
            addToken(tokenId);
            // The fingerprint source's custom data is handed to provisioning, the same data
            // createToken later uses to open the token.
            provisioner.executeProvisioning(tokenId, protocol, 1,
                    deviceFingerprintTokenPolicy.getDeviceFingerprintSource().getCustomData(),
                    new TokenProvider$1(this, new TokenCreationCallback() {
                        @Override
                        public void onSuccess(Token token, Map<String, String> attributes) {
                            callback.onSuccess(token, attributes);
                        }

                        @Override
                        public void onError(IdpException error) {
                            // Removes the name recorded before provisioning, so a failed creation
                            // leaves no entry under that id.
                            forget(tokenId);
                            callback.onError(error);
                        }
                    }));
        } catch (IdpException error) {
            // Setup failures go to the callback instead of being thrown. An error from
            // openProvisioner comes before addToken, so there is nothing to forget.
            callback.onError(error);
        }
    }

    /**
     * Creates a token that does not fail when the device fingerprint no longer matches.
     */
    @Override
    public void createLowPlatformCouplingToken(String tokenId, ProvisioningConfiguration provisioningConfiguration,
            TokenCreationCallback callback) {
        // The false flag in the policy is what loosens the fingerprint coupling; the default
        // fingerprint source is kept.
        createToken(tokenId, provisioningConfiguration,
                new DeviceFingerprintTokenPolicy(false, DeviceFingerprintSource.DEFAULT), callback);
    }

    /**
     * Provisions the token at once and records it.
     */
    private void provision(String tokenId, ProvisioningConfiguration configuration,
            DeviceFingerprintTokenPolicy policy)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpNetworkException {
        int protocol = ((BaseProvisioningConfiguration) configuration).getProtocolVersion();
        try {
            // register runs synchronously, and control reaches addToken only when it succeeds.
            openProvisioner(tokenId, configuration, policy, protocol).register(tokenId, protocol);
        } catch (CodedException | IdpProvisioningException inspected) {
            // Both coded and provisioning failures become IdpStorageException with the inner code
            // and message, but without the cause.
            throw new IdpStorageException(inspected.getCode(), inspected.getMessage());
        }
        addToken(tokenId);
    }

    /**
     * @return the CAP provisioner of a token of this name, which must not exist yet.
     */
    private TokenProvisioner openProvisioner(String tokenId, ProvisioningConfiguration configuration,
            DeviceFingerprintTokenPolicy policy, int protocol)
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException {
        // ensureReady and the root-policy check run before the name check, so their failures come
        // first.
        ensureReady();
        checkRootPolicy(tokenId);
        // A name that already exists is refused with an IdpStorageException built from the name.
        if (getTokenNames().contains(tokenId)) {
            throw new IdpStorageException(tokenId);
        }
        // Each call opens a new session from the configuration and pairs it with a
        // FingerprintToken built from the policy and protocol version.
        return new TokenProvisioner(((BaseProvisioningConfiguration) configuration).openSession(tokenId),
                new FingerprintToken(policy, protocol));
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
            // Before the key handle is built, a pending entry is stored with the custom data given
            // now, and a cached one is cleared.
            if (isPending(tokenId)) {
                storeEntry(tokenId, customData);
            } else if (isCached(tokenId)) {
                clearEntry(tokenId);
            }
            KeyMaterial keyMaterial = KeyHandleFactory.createKeyHandle(tokenId, customData);
            Sized fingerprint = KeyHandleFactory.createSizedHandleWithData(tokenId, customData);
            // A record of another version or type gives null rather than an error, just as a
            // missing name does.
            if (keyMaterial.getVersion() != 1 || keyMaterial.getTag() != CAP_TYPE) {
                return null;
            }
            // Unchecked cast: if the caller's T is not a supertype of TokenEntry, the
            // ClassCastException appears at the call site.
            return (T) new TokenEntry(tokenId, keyMaterial, fingerprint);
        } catch (CodedException inspected) {
            throw new IdpStorageException(1010, inspected.getCode(), inspected, inspected.getMessage());
        } finally {
            // The secret-store session is released on every exit, including the early null returns
            // and thrown errors.
            SecretStore.releaseSession();
        }
    }
}
