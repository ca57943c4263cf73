/*
 * Fixes version and policy at zero for token data of the caller's protocol version, and takes the
 * secret length from the secret itself.
 */
package util.provisioning;

/**
 * Token data of protocol versions 1 and 2: the token type and the token secret, with its init vector if any.
 */
public class GenericProtocolCipher extends ProvisioningResult {

    public GenericProtocolCipher(int protocolVersion, byte mode, byte[] secret) {
        this(protocolVersion, mode, null, secret);
    }

    public GenericProtocolCipher(int protocolVersion, byte mode, byte[] iv, byte[] secret) {
        // Reading secret.length throws a NullPointerException on a null secret, before the
        // superclass could turn null into an empty array.
        super(protocolVersion, mode, secret.length, 0, 0, iv, secret);
    }
}
