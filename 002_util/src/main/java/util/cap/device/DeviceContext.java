package util.cap.device;

import util.fingerprint.model.KeyMaterial;
import util.fingerprint.model.Sized;

/**
 * What a CAP engine device needs from its token: the token's key material and its device
 * fingerprint handle.
 */
public interface DeviceContext {

    /**
     * @return the key material of the token.
     */
    KeyMaterial getSeed();

    /**
     * @return the device fingerprint handle of the token.
     */
    Sized getKeyHandle();
}
