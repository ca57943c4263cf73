package util.provisioning;

import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import util.device.probe.SecureBytes;

/**
 * Provisioning configuration holding the provisioning keys. It can be used to open a session for provisioning.
 */
public class ProvisioningKeySet extends BaseProvisioningConfiguration {

    private int version;

    private SecureBytes firstKey, secondKey, thirdKey;

    /**
     * Creates a configuration for provisioning protocol version 1 or 2.
     * <p>
     * Provisioning protocol version 1 or 2 should be used.
     *
     * @param protocolVersion used to support backward compatibility.
     * @param firstKey        Provisioning master key or activation key (24 bytes).
     * @param secondKey       Provisioning authentication key (24 bytes).
     *               See MobileProvisioningProtocol
     * @see MobileProvisioningProtocol
     */
    public ProvisioningKeySet(final int protocolVersion, final SecureBytes firstKey,final SecureBytes secondKey) {
        // perform argument validations
        super(protocolVersion);
        if (null == firstKey || null == secondKey) {
            throw new IllegalArgumentException(decodeText(8, 195, 25, "", true).intern());
        }
        switch (protocolVersion) {
            case 1:
            case 2:
                // perform master key or activation key length argument validation
                if (24 != firstKey.length()) {
                    throw new IllegalArgumentException(decodeText(17, 193, 26, "", true).intern());
                }
                // perform auth key length argument validations
                if (24 != secondKey.length()) {
                    throw new IllegalArgumentException(decodeText(25, 194, 36, "", false).intern());
                }
                this.version = protocolVersion;
                this.firstKey = firstKey;
                // versions 1 and 2 have no second key; the given key is kept in the third slot
                this.secondKey = null;
                this.thirdKey = secondKey;
                break;
            default:
                throw new IllegalArgumentException(decodeText(24, 195, 29, "", false).intern());

        }
    }

    /**
     * Creates a configuration for provisioning protocol version 3.
     * <p>
     * Provisioning protocol version 3 should be used.
     *
     * @param protocolVersion used to support backward compatibility.
     * @param firstKey        Provisioning master key or activation key (16 bytes).
     * @param secondKey       Provisioning authentication key (16 bytes).
     * @param thirdKey        Provisioning encoded key parameters.
     *                        See MobileProvisioningProtocol
     * @see MobileProvisioningProtocol
     */
    public ProvisioningKeySet(final int protocolVersion, final SecureBytes firstKey,final SecureBytes secondKey,
                              final SecureBytes thirdKey) {
        // perform argument validations
        super(protocolVersion);
        if (null == firstKey || null == secondKey || null == thirdKey) {
            throw new IllegalArgumentException(decodeText(8, 195, 25, "", true).intern());
        }
        if (MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3.getVersion() != protocolVersion) {
            throw new IllegalArgumentException(decodeText(24, 195, 29, "", false).intern());
        }
        // perform master key or activation key length argument validation
        if (16 != firstKey.length()) {
            throw new IllegalArgumentException(decodeText(17, 193, 26, "", true).intern());
        }
        // perform auth key length argument validations
        if (16 != secondKey.length()) {
            throw new IllegalArgumentException(decodeText(13, 195, 36, "", false).intern());
        }
        // perform parameter argument validations
        if (!ProvisioningV3Protocol.isSupportedLength(thirdKey.length())) {
            throw new IllegalArgumentException(decodeText(5, 197, 39, "", true).intern());
        }
        this.version = protocolVersion;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
        this.thirdKey = thirdKey;
    }

    /**
     * Getter for the SDK provisioning protocol version.
     *
     * @return SDK provisioning protocol version
     * @see MobileProvisioningProtocol
     */
    @Override
    public int getProtocolVersion() {
        return this.version;
    }

    /**
     * Getter for the provisioning first key.
     *
     * @return SDK provisioning encoded master or activation key.
     */
    public SecureBytes getFirstKey() {
        return this.firstKey;
    }

    /**
     * Getter for the provisioning second key.
     *
     * @return SDK provisioning encoded auth key (version 3 only)
     */
    public SecureBytes getSecondKey() {
        return this.secondKey;
    }

    /**
     * Getter for the provisioning third key: the parameters for version 3, the auth key for versions 1 and 2.
     *
     * @return SDK provisioning encoded parameters
     */
    public SecureBytes getParameters() {
        return this.thirdKey;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void wipe() {
        if (null != this.firstKey) {
            this.firstKey.wipe();
            this.firstKey = null;
        }
        if (null != this.secondKey) {
            this.secondKey.wipe();
            this.secondKey = null;
        }
        if (null != this.thirdKey) {
            this.thirdKey.wipe();
            this.thirdKey = null;
        }
        this.version = MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion();
    }

    @Override
    public ProvisioningSession2 openSession(final String endpointURL) {
        // create provisioning operation
        return new ProvisionOperation(this);
    }


    private static int decodeKey = 95;

    // Decodes an obfuscated message string: shifts each char, rotates by offset, optionally reverses.
    private static String decodeText(int offset, int shift, int length, String reference, boolean reverse) {
        char[] src = reference != null ? reference.toCharArray() : null;
        char[] output = new char[length];
        for (int i = 0; i < length; i++) {
            output[i] = (char) (shift + src[i]);
            output[i] -= decodeKey;
        }
        if (offset > 0) {
            char[] temp = new char[length];
            System.arraycopy(output, 0, temp, 0, length);
            System.arraycopy(temp, 0, output, length - offset, offset);
            System.arraycopy(temp, offset, output, 0, length - offset);
        }
        if (reverse) {
            char[] temp = new char[length];
            for (int i = 0; i < length; i++) {
                temp[i] = output[length - i - 1];
            }
            output = temp;
        }
        return new String(output);
    }

}
