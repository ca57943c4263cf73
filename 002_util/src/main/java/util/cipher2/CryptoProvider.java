/*
 * Creates a session holding a random AES-256 key and IV, then uses it in both directions. wrap
 * puts the key and IV under the receiver's RSA key with OAEP and encrypts the data with AES-CBC
 * under them. unwrap decrypts an answer with the same session key and IV and splits off its
 * leading type byte. Plain copies of the key and IV are taken from the session only for the length
 * of one call and wiped in finally.
 */
package util.cipher2;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import util.crypt.ByteXorHelper;
import util.keys.CryptoException;
import util.keys.CryptoResult;
import util.keys.Destroyable;
import util.keys.KeyHolder;
import util.keys.WrappedKeyResult;

/**
 * Key wrapping behind {@link util.keys.CryptoFactory}: a session holds a random AES key and IV, kept
 * masked by {@link CipherSession}. {@link #wrap} sends the session key and IV under the receiver's RSA
 * key (OAEP, the given label) followed by the data encrypted under them; {@link #unwrap} opens the
 * answer with the session key: its first byte tells what the rest holds.
 */
public final class CryptoProvider {
    /**
     * 32 bytes gives an AES-256 key; the same length is used for the extra random arrays passed to
     * CipherSession.
     */
    private static final int KEY_SIZE = 32;
    /**
     * AES block length, and therefore the IV length.
     */
    private static final int BLOCK_SIZE = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoProvider() {
    }

    /**
     * The local key and IV are wiped right after setup, so only the session keeps them.
     */
    public static Destroyable create() throws CryptoException {
        byte[] key = random(KEY_SIZE);
        byte[] iv = random(BLOCK_SIZE);
        CipherSession session = new CipherSession(BLOCK_SIZE, random(KEY_SIZE));
        session.setup(key, iv, random(KEY_SIZE), random(BLOCK_SIZE));
        ByteXorHelper.wipe(key);
        ByteXorHelper.wipe(iv);
        return session;
    }

    public static CryptoResult wrap(Destroyable key, PublicKey targetKey, String algorithm, byte[] data) throws CryptoException {
        // Throws ClassCastException for any Destroyable not made by create.
        CipherSession session = (CipherSession) key;
        byte[] sessionKey = session.unmaskKey();
        byte[] iv = session.unmaskIv();
        // 48 bytes: the 32-byte key followed by the 16-byte IV, encrypted together under RSA.
        byte[] material = new byte[sessionKey.length + iv.length];
        try {
            System.arraycopy(sessionKey, 0, material, 0, sessionKey.length);
            System.arraycopy(iv, 0, material, sessionKey.length, iv.length);
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            // The algorithm string becomes the OAEP label, encoded with the platform default
            // charset; the receiver must use the same label to decrypt.
            rsa.init(Cipher.ENCRYPT_MODE, targetKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
                    new PSource.PSpecified(algorithm.getBytes())));
            byte[] wrappedKey = rsa.doFinal(material);
            byte[] body = aes(Cipher.ENCRYPT_MODE, sessionKey, iv, data);
            // Layout is a two-byte big-endian length, the wrapped key, then the AES body; for
            // example, a 256-byte wrapped key gives out[0] = 1 and out[1] = 0.
            byte[] out = new byte[2 + wrappedKey.length + body.length];
            out[0] = (byte) (wrappedKey.length >> 8);
            out[1] = (byte) wrappedKey.length;
            System.arraycopy(wrappedKey, 0, out, 2, wrappedKey.length);
            System.arraycopy(body, 0, out, 2 + wrappedKey.length, body.length);
            return new CipherProvider(session, out);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage(), e);
        } finally {
            // Runs on success and on failure alike; the session itself keeps its masked copy.
            ByteXorHelper.wipe(sessionKey);
            ByteXorHelper.wipe(iv);
            ByteXorHelper.wipe(material);
        }
    }

    public static WrappedKeyResult unwrap(byte[] data, Destroyable unwrapKey) throws CryptoException {
        CipherSession session = (CipherSession) unwrapKey;
        byte[] sessionKey = session.unmaskKey();
        byte[] iv = session.unmaskIv();
        try {
            // data must be whole AES blocks with PKCS#5 padding; otherwise the
            // GeneralSecurityException becomes a CryptoException below.
            byte[] plain = aes(Cipher.DECRYPT_MODE, sessionKey, iv, data);
            // The first byte indexes KeyHolder.values(). An empty plaintext is rejected, as are
            // bytes 0x80 and above (negative in Java) and any index past the last constant.
            if (plain.length == 0 || plain[0] < 0 || plain[0] >= KeyHolder.values().length) {
                throw new CryptoException("unknown content");
            }
            byte[] content = new byte[plain.length - 1];
            System.arraycopy(plain, 1, content, 0, content.length);
            return new CipherBundle(KeyHolder.values()[plain[0]], null, content);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e.getMessage(), e);
        } finally {
            ByteXorHelper.wipe(sessionKey);
            ByteXorHelper.wipe(iv);
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException {
        // A new Cipher is made on each call, so no instance is shared between calls.
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return aes.doFinal(data);
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
