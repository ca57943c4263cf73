package util.bufferops;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;
import com.welrotec.idp.mobile.otp.vic.soft.SoftVicToken;

import java.util.Set;

import util.cap.device.DeviceContext;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.idp.core.CodedException;
import util.oath.settings.DeviceStorage;
import util.otp.token.BaseToken;

/**
 * A soft token of the CAP engine (a CAP or a VIC token): its record in the native storage and its
 * fingerprint context, opened under the token name. PIN change and authentication modes are those
 * of every soft token record ({@link DeviceStorage}).
 */
public class TokenEntry extends BaseToken implements SoftCapToken, SoftVicToken, DeviceContext {

    private final DeviceStorage record;

    public TokenEntry(String name, KeyMaterial keyMaterial, Sized fingerprint) throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException, CodedException {
        record = new DeviceStorage(name, keyMaterial, fingerprint);
        this.serialNumber = name;
        this.tokenData = keyMaterial;
        this.keyStore = fingerprint;
    }

    @Override
    public KeyMaterial getSeed() {
        return tokenData;
    }

    @Override
    public Sized getKeyHandle() {
        return keyStore;
    }

    /**
     * The sequence number is the version the token was provisioned with.
     *
     * @return the version of the token record, or -1 if it cannot be read.
     */
    @Override
    public int getTokenSequenceNumber() {
        try {
            return tokenData.getVersion();
        } catch (IdpStorageException | PasswordManagerException | DeviceFingerprintException | CodedException e) {
            return -1;
        }
    }

    @Override
    public void changePin(PinAuthInput oldPin, PinAuthInput newPin) throws IdpException {
        record.changePin(oldPin, newPin);
    }

    @Override
    public void upgradeToMultiAuthMode(PinAuthInput newPin) throws IdpException {
        record.upgradeToMultiAuthMode(newPin);
    }

    @Override
    public String getName() {
        return serialNumber;
    }

    @Override
    public boolean isSoft() {
        return true;
    }

    @Override
    public int getUserTokenId() {
        return record.getUserTokenId();
    }

    @Override
    public String getUUID() throws IdpException {
        return record.getUUID();
    }

    @Override
    public void activateAuthMode(AuthMode authMode, AuthInput authInput) throws IdpException {
        record.activateAuthMode(authMode, authInput);
    }

    @Override
    public boolean isMultiAuthModeEnabled() throws IdpException {
        return record.isMultiAuthModeEnabled();
    }

    @Override
    public void deactivateAuthMode(AuthMode authMode) throws IdpException {
        record.deactivateAuthMode(authMode);
    }

    @Override
    public Set<AuthMode> getActivatedModes() throws IdpException {
        return record.getActivatedModes();
    }

    @Override
    public boolean isAuthModeActive(AuthMode authMode) throws IdpException {
        return record.isAuthModeActive(authMode);
    }
}
