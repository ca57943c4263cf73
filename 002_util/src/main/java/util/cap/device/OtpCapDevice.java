package util.cap.device;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;

import util.cap.bridge.CapSession;
import util.device.probe.CodecUtil;
import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;
import util.idp.core.CodedException;

/**
 * Base of the devices that compute on the CAP engine. The engine session is opened on first
 * use (checkInitialized) from the token's key material and the device settings.
 */
public abstract class OtpCapDevice {

    /** The CAP engine session, null until opened. */
    protected CapSession capContext;
    /** The key material of the token. */
    protected KeyMaterial keyStore;
    /** The device fingerprint handle of the token. */
    protected Sized dataStore;
    /** The device settings. */
    protected BaseSettings deviceConfig;

    protected OtpCapDevice(DeviceContext deviceContext, BaseSettings deviceConfig) {
        CodecUtil.requireAllNonNull(deviceContext, deviceConfig);
        this.keyStore = deviceContext.getSeed();
        this.dataStore = deviceContext.getKeyHandle();
        this.deviceConfig = deviceConfig;
    }

    /**
     * Creates the OTP engine on the open session.
     */
    public abstract void initProcessor();

    /**
     * Opens the session and creates the engine if not done yet.
     */
    public abstract void checkInitialized()
            throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, CodedException;
}
