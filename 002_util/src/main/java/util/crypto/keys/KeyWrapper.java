/*
 * Builds and reads the two halves of a key exchange. createSession RSA-encrypts the session key
 * plus the activation code and bundles that with the session key in a SealedPayload.
 * unwrapKeyBlock later decrypts the answer with the same session key and splits off the leading
 * type byte. Temporary plaintext arrays are scrambled in finally blocks on every path.
 */
package util.crypto.keys;

import util.cipher3.ByteCipher;
import util.cipher3.CryptoUtil;
import util.crypto.codec2.RandomSource;
import util.device.probe.CodecUtil;
import util.device.probe.SecureBytes;
import util.error.WrappedException;
import util.idp.core.CodedException;
import util.provisioning.SealedPayload;

/**
 * Key transport of provisioning protocol versions 1 and 2: the request carries the session key and the
 * activation code under the server's RSA public key; the answer carries the token type and the token
 * secret under the session key (triple DES).
 */
public final class KeyWrapper {

    private KeyWrapper() {
    }

    /**
     * The token type and token secret read from a provisioning answer.
     */
    public static final class KeyBlock {
        private final byte version;
        private final byte[] data;

        KeyBlock(byte version, byte[] data) {
            this.version = version;
            this.data = data;
        }

        /** @return the token type. */
        public byte getVersion() {
            return version;
        }

        /** @return the token secret. */
        public byte[] getData() {
            return data;
        }
    }

    /**
     * Builds the request: session key followed by the activation code, encrypted with the public key.
     *
     * @param variant    the protocol version
     * @param code       the activation code
     * @param exponent   the public exponent of the server key
     * @param modulus    the modulus of the server key
     * @param source     the random source of the session
     * @param sessionKey the session key, kept in the result to read the answer
     */
    public static SealedPayload createSession(int variant, byte[] code, byte[] exponent, byte[] modulus,
                                              RandomSource source, SecureBytes sessionKey)
            throws WrappedException, CodedException {
        byte[] key = sessionKey.toByteArray();
        // Key bytes come first, then the code; for example, a 16-byte key and a 6-byte code give a
        // 22-byte plaintext with the key at offsets 0 to 15.
        byte[] plain = CodecUtil.concatBytes(key, code);
        try {
            return new SealedPayload(variant, sessionKey, CryptoUtil.rsaProcess(exponent, modulus, plain));
        } finally {
            // Both arrays hold the raw key, so both are scrambled whether or not encryption
            // succeeded.
            CodecUtil.scrambleBytes(key);
            CodecUtil.scrambleBytes(plain);
        }
    }

    /**
     * Reads the answer: the data decrypted with the session key holds the token type, then the token secret.
     *
     * @param version    the protocol version of the answer
     * @param data       the encrypted answer
     * @param sessionKey the session key
     */
    public static KeyBlock unwrapKeyBlock(int version, byte[] data, byte[] sessionKey) throws WrappedException {
        byte[] plain = new ByteCipher(sessionKey).decrypt(data);
        try {
            // Byte 0 becomes the type and bytes 1 to the end become the secret, so a 17-byte
            // plaintext yields a 16-byte secret. The decrypted buffer is scrambled after the
            // KeyBlock is built, even if building it throws.
            return new KeyBlock(plain[0], CodecUtil.copyOfRange(plain, 1, plain.length));
        } finally {
            CodecUtil.scrambleBytes(plain);
        }
    }

    /**
     * @return the low four bits of the given byte.
     */
    public static byte decodeNibble(byte value) {
        // Masks off the high nibble: 0x3A gives 0x0A, and a negative byte such as 0xF5 gives 0x05,
        // because the sign-extended int is masked as well.
        return (byte) (value & 0x0f);
    }
}
