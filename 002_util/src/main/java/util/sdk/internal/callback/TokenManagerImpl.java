/*
 * Keeps the OATH tokens held in the inherited token store: lists their names, opens one by name,
 * and provisions a new one in the background. Opening runs the store's load and root-policy
 * checks, then builds a key handle and a sized handle for the name and picks the token class from
 * the record's status bits. Creating a token reserves its name with addToken before the
 * provisioning task starts. If the task fails, the name is dropped again. Both getToken overloads
 * release the SecretStore session whatever loadToken does.
 */
package util.sdk.internal.callback;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.oath.OathToken;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import util.device.probe.CodecUtil;
import util.fingerprint.model.FingerprintToken;
import util.fingerprint.model.KeyHandleFactory;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.idp.core.CodedException;
import util.idp.core.SecretStore;
import util.oath.settings.DeviceStorage;
import util.oath.settings.DualSeedSoftToken;
import util.otp.activation.OathTokenProvisioner;
import util.otp.token.BaseTokenStore;
import util.provisioning.BaseProvisioningConfiguration;

/**
 * The manager of the OATH tokens: provisions them (in the background, see
 * {@link OathTokenProvisioner}), opens them and lists them. Shaped like the VIC manager
 * (util.vic.VicTokenStore).
 */
public class TokenManagerImpl extends BaseTokenStore {

    /** The type an OATH token record is written with by its provisioning. */
    private static final byte OATH_TYPE = 2;

    /** The status bit of a record holding two seeds. */
    private static final int DUAL_SEED = 0x40;

    /**
     * Keeps only the names whose kind is 1 and whose tag equals OATH_TYPE. Other token kinds in
     * the same store are left out.
     */
    @Override
    public Set<String> collectTokenNames() throws IdpStorageException {
        Set<String> tokenNames = tokenStore.keys();
        Set<String> ret = new HashSet<>();
        try {
            for (String tokenName : tokenNames) {
                // A CodedException from either lookup stops the whole listing. No partial result
                // is returned.
                if (kindOf(tokenName) == 1 && tagOf(tokenName) == OATH_TYPE) {
                    ret.add(tokenName);
                }
            }
        } catch (CodedException inspected) {
            // Rewraps the failure with its code and message so callers see only
            // IdpStorageException.
            throw new IdpStorageException(inspected.getCode(), inspected, inspected.getMessage());
        } finally {
            // The key set is cleared after the loop whether it finished or threw. ret is a
            // separate HashSet, so the returned names are unaffected.
            tokenNames.clear();
        }
        return ret;
    }

    /**
     * Opens an OATH token.
     *
     * @return the token, or null if there is no token of this name.
     */
    public OathToken getToken(String tokenName) throws IdpException {
        // Rejects a null name before any store access or session use.
        CodecUtil.requireAllNonNull(tokenName);
        try {
            return loadToken(tokenName, null);
        } finally {
            // Runs after loadToken returns a token, returns null or throws, so every call ends by
            // releasing the session.
            SecretStore.releaseSession();
        }
    }

    /**
     * Opens an OATH token bound to the custom data of its device fingerprint.
     *
     * @return the token, or null if there is no token of this name.
     */
    public OathToken getToken(String tokenName, byte[] customData) throws IdpException {
        // Both the name and the custom data must be non-null here. The one-argument overload
        // passes null custom data on to loadToken instead.
        CodecUtil.requireAllNonNull(tokenName, customData);
        try {
            return loadToken(tokenName, customData);
        } finally {
            SecretStore.releaseSession();
        }
    }

    /**
     * Provisions an OATH token in the background; the callback is run on the main thread.
     */
    public void createToken(String tokenName, ProvisioningConfiguration configuration,
                            DeviceFingerprintTokenPolicy tokenPolicy, OathToken.TokenCapability capability,
                            final TokenCreationCallback callback) throws IdpException {
        CodecUtil.requireAllNonNull(tokenName, configuration, tokenPolicy, capability, callback);
        ensureReady();
        // An existing name is refused with IdpStorageException before any session is opened or the
        // name is reserved.
        if (getTokenNames().contains(tokenName)) {
            throw new IdpStorageException(tokenName);
        }
        final String name = tokenName;
        // The configuration must be a BaseProvisioningConfiguration, or this cast throws
        // ClassCastException. The protocol version read here is passed both to the
        // FingerprintToken and to startTask.
        final int protocol = ((BaseProvisioningConfiguration) configuration).getProtocolVersion();
        OathTokenProvisioner provisioner = new OathTokenProvisioner(
                ((BaseProvisioningConfiguration) configuration).openSession(tokenName),
                new FingerprintToken(tokenPolicy, protocol), capability);
        // Reserves the name before the task starts, so a second createToken with the same name is
        // refused while this one runs.
        addToken(tokenName);
        // The custom data comes from the policy's fingerprint source. It is not supplied by the
        // caller.
        provisioner.startTask(tokenName, protocol, 1, tokenPolicy.getDeviceFingerprintSource().getCustomData(),
                new CallbackTokenListener(this, new TokenCreationCallback() {
                    @Override
                    public void onSuccess(Token token, Map<String, String> attributes) {
                        callback.onSuccess(token, attributes);
                    }

                    @Override
                    public void onError(IdpException error) {
                        // A failed provisioning removes the reservation made by addToken before
                        // the caller hears of the error, so the name can be used again.
                        forget(name);
                        callback.onError(error);
                    }
                }));
    }

    /**
     * customData is null when called from the one-argument getToken.
     */
    private OathToken loadToken(String tokenName, byte[] customData) throws IdpException {
        ensureLoaded();
        // The root policy is checked before the existence test, so it also runs for names that
        // have no token.
        checkRootPolicy(tokenName);
        if (!hasToken(tokenName)) {
            return null;
        }
        // A pending entry is stored with the given custom data. A cached, non-pending entry is
        // cleared instead. Only one of the two runs.
        if (isPending(tokenName)) {
            storeEntry(tokenName, customData);
        } else if (isCached(tokenName)) {
            clearEntry(tokenName);
        }
        KeyMaterial km = KeyHandleFactory.createKeyHandle(tokenName, customData);
        Sized sized = KeyHandleFactory.createSizedHandleWithData(tokenName, customData);
        // Only version 1 records can be opened. Any other version throws IdpStorageException
        // carrying the token name.
        if (km.getVersion() != 1) {
            throw new IdpStorageException(tokenName);
        }
        // Example: status 0x41 gives 0x41 & 0x40 = 0x40, so a DualSeedSoftToken is built. Status
        // 0x01 gives 0, so the record opens as DeviceStorage.
        if ((km.getStatus() & DUAL_SEED) == DUAL_SEED) {
            return new DualSeedSoftToken(tokenName, km, sized);
        }
        return new DeviceStorage(tokenName, km, sized);
    }
}
