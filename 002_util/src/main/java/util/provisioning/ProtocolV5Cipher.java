/*
 * Adds the version 5 fields to the common token data. Each array is copied on construction and
 * scrambled on release. parts() appends the fields after the key and secret, so the shared encoder
 * writes them in one fixed order.
 */
package util.provisioning;

import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import util.device.probe.CodecUtil;

/**
 * Token data of protocol version 5: besides the common data, the wrapped server key, the derived salt and
 * its key name length, the backing data and its status, the caching headers, and the inner crypto mode
 * (2 when the secret comes in two parts).
 */
public class ProtocolV5Cipher extends ProvisioningResult {
    private final int keyNameLength;
    private final byte[] backing;
    private final byte[] status;
    private final byte[] serverKey;
    private final byte[] salt;

    public ProtocolV5Cipher(byte mode, int length, int version, int policy, int keyNameLength, byte[] backing,
                            byte[] status, byte[] secret, byte[] serverKey, byte[] iv, byte[] salt,
                            Map<String, String> headers, int innerCrypto) {
        super(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion(), mode, length, version, policy, iv,
                secret);
        this.keyNameLength = keyNameLength;
        // copy turns a null array into an empty one, so parts() can always write a length prefix
        // for it.
        this.backing = copy(backing);
        this.status = copy(status);
        this.serverKey = copy(serverKey);
        this.salt = copy(salt);
        // The headers map is copied, so later changes to the caller's map do not reach getExtras;
        // a null map throws here.
        this.extras = new HashMap<>(headers);
        // Only an innerCrypto of exactly 2 marks the secret as paired; every other value leaves it
        // false.
        this.paired = innerCrypto == 2;
    }

    private static byte[] copy(byte[] data) {
        return data == null ? new byte[0] : data.clone();
    }

    @Override
    protected byte[][] parts() {
        byte[][] common = super.parts();
        // The order is key, secret, server key, salt, key name length, backing, status; the length
        // is a big-endian int, so 5 is written as 00 00 00 05.
        return new byte[][] {common[0], common[1], serverKey, salt, ByteBuffer.allocate(4).putInt(keyNameLength).array(),
                backing, status};
    }

    @Override
    public void release() {
        super.release();
        // The superclass clears the key, secret, nonce and seed first; this line then clears the
        // version 5 copies.
        CodecUtil.scrambleAll(backing, status, serverKey, salt);
    }
}
