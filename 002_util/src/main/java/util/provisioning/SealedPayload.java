/*
 * Carries a version, a primary key, an optional secondary key and a payload;
 * DefaultProvisioningProtocol reads the primary key to unwrap a credential. wipe() clears
 * whichever keys are non-null and scrambles the payload, and because the fields are final the
 * object keeps referring to the wiped buffers afterwards.
 */
package util.provisioning;

import util.device.probe.CodecUtil;
import util.device.probe.SecureBytes;

/**
 * Holds up to two secure keys and a payload; {@link #wipe()} clears all of them.
 */
public class SealedPayload {

    private final SecureBytes primaryKey;
    private final SecureBytes secondaryKey;
    private final byte[] payload;
    private final int version;

    /**
     * Single-key form; secondaryKey stays null, so getSecondaryKey() returns null for these
     * instances.
     */
    public SealedPayload(int version, SecureBytes key, byte[] payload) {
        this.primaryKey = key;
        this.secondaryKey = null;
        this.payload = payload;
        this.version = version;
    }

    public SealedPayload(int version, SecureBytes key1, SecureBytes key2,
                         byte[] payload) {
        this.primaryKey = key1;
        this.secondaryKey = key2;
        this.payload = payload;
        this.version = version;
    }

    public void wipe() {
        if (primaryKey != null) primaryKey.wipe();
        if (secondaryKey != null) secondaryKey.wipe();
        CodecUtil.scrambleBytes(payload);
    }

    public SecureBytes getPrimaryKey() { return primaryKey; }

    public SecureBytes getSecondaryKey() { return secondaryKey; }

    public byte[] getPayload() { return payload; }

    public int getVersion() { return version; }

    private static int rotationIndex=0, rotationState=1;
}
