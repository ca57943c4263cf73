/*
 * Represents a soft OATH token as a name, its record and its fingerprint context, all fixed at
 * construction. PIN changes go to PinChanger over the record and the context. Every other
 * authentication mode is an AuthModeHandler keyed by the token's UUID, which is its name, so
 * activating, deactivating and querying a mode all reach the handler with the same key.
 */
package util.oath.settings;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.oath.OathToken;

import java.util.HashSet;
import java.util.Set;

import util.auth.modes.AuthModeHandler;
import util.auth.modes.AuthModeRegistry;
import util.device.bridge.NativePinAuthInput;
import util.device.probe.CodecUtil;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.idp.core.CodedException;
import util.otp.token.BaseToken;
import util.pin.PinChanger;

/**
 * A soft OATH token: its record (seed, counter, PIN check) and its fingerprint context in the
 * native storage, opened under the token name. The OATH devices read the seed and the context
 * from it; the authentication modes other than the PIN are kept by their handlers under the
 * token name.
 */
public class DeviceStorage extends BaseToken implements OathToken {

    public DeviceStorage(String name, KeyMaterial keyBlob, Sized version) throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException, CodedException {
        CodecUtil.requireAllNonNull(name);
        CodecUtil.requireAllNonNull(keyBlob);
        CodecUtil.requireAllNonNull(version);
        // The three fields come from BaseToken; getName, getUUID and getUserTokenId all read
        // serialNumber, so the name alone identifies the token.
        this.serialNumber = name;
        this.tokenData = keyBlob;
        this.keyStore = version;
    }

    /**
     * @return the record holding the seed.
     */
    public KeyMaterial getKey() {
        return tokenData;
    }

    /**
     * @return the seed the OTPs are computed with.
     */
    public KeyMaterial getSeed() {
        return getKey();
    }

    /**
     * @return the fingerprint context of the token.
     */
    public Sized getKeyHandle() {
        return keyStore;
    }

    @Override
    public void changePin(PinAuthInput oldPin, PinAuthInput newPin) throws IdpException {
        // Both inputs must be NativePinAuthInput instances, or the casts throw ClassCastException
        // before PinChanger runs.
        new PinChanger(tokenData, keyStore).changePin((NativePinAuthInput) oldPin, (NativePinAuthInput) newPin);
    }

    /**
     * A soft OATH token is protected by its PIN from its provisioning on, so it has no single
     * factor mode to upgrade from.
     */
    @Override
    public void upgradeToMultiAuthMode(PinAuthInput newPin) throws IdpException {
        // Always throws, whatever newPin is, so this token has no upgrade path.
        throw new IllegalStateException();
    }

    @Override
    public String getName() {
        return serialNumber;
    }

    @Override
    public boolean isSoft() {
        return true;
    }

    /**
     * The name of a token is unique on the device; its identifier is taken from it.
     */
    @Override
    public int getUserTokenId() {
        // String.hashCode depends only on the characters, so the same name gives the same ID on
        // every run.
        return serialNumber.hashCode();
    }

    @Override
    public String getUUID() throws IdpException {
        return serialNumber;
    }

    @Override
    public void activateAuthMode(AuthMode authMode, AuthInput authInput) throws IdpException {
        // The mode must be an AuthModeHandler or the cast throws, and the handler keeps its state
        // under getUUID, the token name.
        CodecUtil.requireAllNonNull(authMode);
        ((AuthModeHandler) authMode).authenticate(getUUID(), authInput);
    }

    /**
     * The PIN protects the token from its provisioning on, so further modes are always allowed.
     */
    @Override
    public boolean isMultiAuthModeEnabled() throws IdpException {
        return true;
    }

    @Override
    public void deactivateAuthMode(AuthMode authMode) throws IdpException {
        CodecUtil.requireAllNonNull(authMode);
        ((AuthModeHandler) authMode).reset(getUUID());
    }

    @Override
    public Set<AuthMode> getActivatedModes() throws IdpException {
        Set<AuthMode> modes = new HashSet<>();
        // Only modes in the registry are tested, so a handler that is not registered never
        // appears, even if it is active for this name.
        for (AuthModeHandler mode : AuthModeRegistry.getModes()) {
            if (isAuthModeActive(mode)) {
                modes.add(mode);
            }
        }
        return modes;
    }

    @Override
    public boolean isAuthModeActive(AuthMode authMode) throws IdpException {
        CodecUtil.requireAllNonNull(authMode);
        // A mode counts as active when its callback validates the token's UUID, and
        // getActivatedModes relies on this same test.
        return ((AuthModeHandler) authMode).getCallback().validate(getUUID());
    }
}
