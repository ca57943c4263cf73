/*
 * Builds token data under protocol version 3 from a byte length, a version, a policy, a key and a
 * secret.
 */
package util.provisioning;

import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

/**
 * Token data of protocol version 3.
 */
public class ProtocolV3Cipher extends ProvisioningResult {

    public ProtocolV3Cipher(byte mode, byte length, int version, int policy, byte[] key, byte[] secret) {
        // The mask keeps the byte length positive, so a length of (byte) 0x80 becomes 128 rather
        // than -128.
        super(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion(), mode, length & 0xff, version, policy,
                key, secret);
    }
}
