/*
 * Static cryptographic helpers built on Bouncy Castle: symmetric encryption and decryption through
 * ByteCipher and ModeCipher, digests and HMACs, RSA encryption with OAEP or PKCS#1 padding, and
 * triple-DES key generation from caller-supplied bytes. The block-cipher wrappers derive a key
 * with CryptoUtils.deriveKey and zero it once the cipher call ends. digest and mac share
 * createEngine to choose the hash. Algorithm names and messages come from decodeString at run
 * time, and reflective method names come from decodeMethodName; these two read the static fields
 * STRING_KEY and methodNameTable.
 */
package util.cipher3;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.KeyGenerationParameters;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.encodings.OAEPEncoding;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.DESedeKeyGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import util.device.probe.CodecUtil;
import util.error.WrappedException;
import util.failure.CodedCryptoException;
import util.idp.core.CodedException;
import util.failure.CryptoFailure;
import util.hex.ByteSink;
import util.crypto.block.ModeCipher;
import util.keys.provider.KeySpec;
import util.text.CharCipher;

/**
 * Misc. crypto algorithms and support functions.
 */
public class CryptoUtil {
    /**
     * Key passed to CharCipher.decode by decodeString, and also mixed into every returned char of
     * its output.
     */
    private static final long STRING_KEY = -2194127176163922244L;
    /**
     * Byte table read by decodeMethodName, one step per output byte after the first.
     */
    private static byte[] methodNameTable = new byte[]{};

    public static byte[] decrypt(byte[] data, byte[] keySource) throws WrappedException {
        byte[] key = null;
        byte[] result;
        // Rejects input whose length is not a whole number of 8-byte blocks; a 12-byte array
        // leaves remainder 4 and fails before any key is derived.
        if (data.length % 8 > 0) throw new IllegalArgumentException(decodeString("").intern());
        try {
            key = CryptoUtils.deriveKey(keySource);
            result = decryptBlocks(key, data);
        } finally {
            CodecUtil.zeroize(key);
        }
        return result;
    }
    public static byte[] decryptWithKey(byte[] data, byte[] keySource) throws WrappedException {
        byte[] key = null;
        byte[] result;
        if (data.length % 8 > 0) throw new IllegalArgumentException(decodeString("").intern());
        try {
            key = CryptoUtils.deriveKey(keySource);
            // Goes through encryptWithKey, which calls ByteCipher.decrypt.
            result = encryptWithKey(key, data);
        } finally {
            CodecUtil.zeroize(key);
        }
        return result;
    }
    /**
     * Mode 3 of ModeCipher, with the raw key paired with an algorithm name in a KeySpec.
     */
    public static byte[] encrypt(byte[] input, byte[] key, byte[] iv) {
        return new ModeCipher(3).encrypt(new KeySpec(key, decodeString("").intern()), input, iv);
    }
    public static byte[] encryptKeyed(byte[] key, byte[] iv, byte[] input) throws WrappedException {
        // Mode 5 of ModeCipher; note the argument order changes to input, key, iv for the
        // ModeCipher call.
        return new ModeCipher(5).encryptBlock(input, key, iv);
    }
    public static byte[] decryptKeyed(byte[] key, byte[] iv, byte[] input) throws WrappedException {
        return new ModeCipher(5).decryptBlock(input, key, iv);
    }
    public static byte[] encryptWithKey(byte[] key, byte[] input) throws WrappedException {
        return new ByteCipher(key).decrypt(input);
    }
    public static byte[] decryptBlocks(byte[] key, byte[] input) throws WrappedException {
        // Calls ByteCipher.encrypt, so decrypt reaches the encrypt direction of ByteCipher.
        return new ByteCipher(key).encrypt(input);
    }
    public static byte[] digest(String algorithm, byte[] data, int offset, int length) {
        // Throws IllegalArgumentException for an unrecognised algorithm name before any data is
        // read.
        Digest engine = createEngine(algorithm);
        engine.update(data, offset, length);
        // Output length follows the chosen engine, for example 32 bytes for SHA-256.
        byte[] result = new byte[engine.getDigestSize()];
        engine.doFinal(result, 0);
        return result;
    }
    public static byte[] rsaProcess(byte[] exponent, byte[] modulus, byte[] input) throws WrappedException, CodedException {
        try {
            // Both byte arrays are read as unsigned big-endian integers, so a leading byte of 0x80
            // or above still gives a positive modulus or exponent.
            RSAKeyParameters publicKey = new RSAKeyParameters(false, new BigInteger(1, modulus), new BigInteger(1, exponent));
            AsymmetricBlockCipher cipher = new OAEPEncoding(new RSAEngine());
            // OAEP asks this random for its padding seed; nextBytes hands filling to
            // CodecUtil.fillRandomBytes.
            SecureRandom random = new SecureRandom(){
                @Override
                public synchronized void nextBytes(byte[] bytes){
                    CodecUtil.fillRandomBytes(bytes);
                }
            };
            byte[] output;
            try {
                cipher.init(true, new ParametersWithRandom(publicKey, random));
                output = cipher.processBlock(input, 0, input.length);
            } catch (InvalidCipherTextException error) {
                String text;
                try {
                    // the accessor is looked up by its encoded name
                    text = (String) InvalidCipherTextException.class.getMethod(decodeMethodName((short) -1, 0, 0), (Class<?>[]) null).invoke(error, (Object[]) null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        // A reflective call that fails inside the target throws with the real
                        // exception as cause, and that cause is rethrown instead of the wrapper.
                        throw cause;
                    }
                    throw failure;
                }
                throw new WrappedException(text, error);
            } catch (CodedCryptoException error) {
                int code = error.getCode();
                String text;
                try {
                    // the accessor is looked up by its encoded name
                    text = (String) CodedCryptoException.class.getMethod(decodeMethodName((short) -1, 0, 0), (Class<?>[]) null).invoke(error, (Object[]) null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                // Keeps the numeric code from the crypto exception and carries it into
                // CodedException.
                throw new CodedException(code, text);
            }
            return output;
        } catch (Throwable undeclared) {
            // Every throwable, checked or not, leaves unchanged through sneakyThrow rather than
            // being wrapped.
            throw sneakyThrow(undeclared);
        }
    }
    public static byte[] pbeEncrypt(byte[] encodedKey, byte[] input) {
        try {
            // The key bytes are parsed as an encoded public key structure, then used for RSA with
            // PKCS#1 v1.5 padding.
            AsymmetricKeyParameter key = PublicKeyFactory.createKey(encodedKey);
            AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSAEngine());
            cipher.init(true, key);
            return cipher.processBlock(input, 0, input.length);
        } catch (Exception error) {
            // Any parse or cipher failure is wrapped in the unchecked CryptoFailure.
            throw new CryptoFailure(decodeString("").intern(), error);
        }
    }
    public static byte[] generateRandom(final ByteSink source) {
        DESedeKeyGenerator generator = new DESedeKeyGenerator();
        // Only nextBytes is overridden, so every random byte the generator asks for comes from
        // source.
        SecureRandom random = new SecureRandom(){
            @Override
            public void nextBytes(byte[] bytes){
                source.accept(bytes);
            }
        };
        // Strength 168 selects three-key triple-DES, producing a 24-byte key.
        generator.init(new KeyGenerationParameters(random, 168));
        return generator.generateKey();
    }
    private static Digest createEngine(String algorithm) {
        Digest engine;
        // Names are tested in order with case-sensitive equals; the first match picks SHA-1,
        // SHA-256 or SHA-512.
        if (algorithm.equals(decodeString("").intern())) engine = new SHA1Digest(); else if (algorithm.equals(decodeString("").intern())) engine = new SHA256Digest(); else if (algorithm.equals(decodeString("").intern())) engine = new SHA512Digest(); else throw new IllegalArgumentException(decodeString("").intern());
        return engine;
    }
    public static byte[] mac(String algorithm, byte[] key, byte[] data) {
        Digest engine = createEngine(algorithm);
        HMac hmac = new HMac(engine);
        hmac.init(new KeyParameter(key));
        hmac.update(data, 0, data.length);
        // The tag length equals the digest size, for example 64 bytes with SHA-512.
        byte[] result = new byte[engine.getDigestSize()];
        hmac.doFinal(result, 0);
        return result;
    }
    private static String decodeString(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = CharCipher.decode(STRING_KEY, chars);
        // the first four chars are the key for the rest and are not returned
        for (int i = 4; i < decoded.length; i++) {
            // Each char from index 4 on is XORed with one of the first four chars and with a
            // multiple of STRING_KEY cut to 16 bits; at index 5 that is decoded[1] and 1 times
            // STRING_KEY.
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * STRING_KEY);
        }
        return new String(decoded, 4, decoded.length - 4);
    }
    private static String decodeMethodName(short offset, int length, int base) {
        int index = offset + 4;
        // With base 0 and length 0, the first byte is 103 and the output is 10 bytes long.
        int value = 103 - 4 * base;
        int size = 4 * length + 10;
        byte[] table = methodNameTable;
        byte[] out = new byte[size];
        int position = 0;
        if (table == null) {
            value = value + size - 7;
        }
        while (true) {
            out[position++] = (byte) value;
            index++;
            if (position == size) {
                // This constructor puts each byte into the low 8 bits of a char with a zero high
                // byte.
                return new String(out, 0);
            }
            // Each later byte is the previous one plus the table entry minus 7.
            value = value + table[index] - 7;
        }
    }
    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable escapes as-is; the return type only lets
        // callers write throw before the call.
        throw (T) thrown;
    }
}
