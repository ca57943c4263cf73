/*
 * Maps the fields of a PIN payload onto version 3 token data: tag as type, flags as version, level
 * as policy, salt as key and ciphertext as secret.
 */
package util.provisioning;

/**
 * Provisioning session of a PIN protected token secret: the token data is the one the PIN payload holds.
 */
class ProvisioningFactory implements ProvisioningSession2 {
    private final PinPayload payload;

    ProvisioningFactory(PinPayload payload) {
        this.payload = payload;
    }

    /**
     * The byte cast keeps only the low 8 bits, which ProtocolV3Cipher then masks back into the
     * range 0 to 255.
     */
    @Override
    public ProvisioningResult getParameters() {
        // the payload's protocol version accessor returns the length of the secret
        return new ProtocolV3Cipher(payload.getTag(), (byte) payload.getProtocolVersion(), payload.getFlags(),
                payload.getLevel(), payload.getSalt(), payload.getCipherText());
    }
}
