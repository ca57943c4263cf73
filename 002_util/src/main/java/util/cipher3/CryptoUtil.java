package util.cipher3;

import java.math.BigInteger;
import java.security.SecureRandom;

import util.a.y.ej.g;
import util.a.y.ej.j;
import util.a.y.ej.m;
import util.a.y.et.p;
import util.a.y.et.u;
import util.a.y.et.x;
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
    private static final long STRING_KEY = -2194127176163922244L;
    private static byte[] methodNameTable = new byte[]{};

    public static byte[] decrypt(byte[] data, byte[] keySource) throws WrappedException {
        byte[] key = null;
        byte[] result;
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
            result = encryptWithKey(key, data);
        } finally {
            CodecUtil.zeroize(key);
        }
        return result;
    }
    public static byte[] encrypt(byte[] input, byte[] key, byte[] iv) {
        return new ModeCipher(3).encrypt(new KeySpec(key, decodeString("").intern()), input, iv);
    }
    public static byte[] encryptKeyed(byte[] key, byte[] iv, byte[] input) throws WrappedException {
        return new ModeCipher(5).encrypt(key, iv, input);
    }
    public static byte[] decryptKeyed(byte[] key, byte[] iv, byte[] input) throws WrappedException {
        return new ModeCipher(5).decrypt(key, iv, input);
    }
    public static byte[] encryptWithKey(byte[] key, byte[] input) throws WrappedException {
        return new ByteCipher(key).decrypt(input);
    }
    public static byte[] decryptBlocks(byte[] key, byte[] input) throws WrappedException {
        return new ByteCipher(key).encrypt(input);
    }
    public static byte[] digest(String algorithm, byte[] data, int offset, int length) {
        g engine = createEngine(algorithm);
        engine.ˎ(data, offset, length);
        byte[] result = new byte[engine.ˏ()];
        engine.ˎ(result, 0);
        return result;
    }
    public static byte[] rsaProcess(byte[] exponent, byte[] modulus, byte[] input) throws WrappedException, CodedException {
        try {
            x publicKey = new x(false, new BigInteger(1, modulus), new BigInteger(1, exponent));
            util.a.y.ej.b cipher = new util.a.y.ek.a(new util.a.y.eo.g());
            SecureRandom random = new SecureRandom(){
                @Override
                public synchronized void nextBytes(byte[] bytes){
                    CodecUtil.fillRandomBytes(bytes);
                }
            };
            byte[] output;
            try {
                cipher.ˋ(true, new u(publicKey, random));
                output = cipher.ॱ(input, 0, input.length);
            } catch (j error) {
                String text;
                try {
                    // the accessor is looked up by its encoded name
                    text = (String) j.class.getMethod(decodeMethodName((short) -1, 0, 0), (Class<?>[]) null).invoke(error, (Object[]) null);
                } catch (Throwable failure) {
                    Throwable cause = failure.getCause();
                    if (cause != null) {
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
                throw new CodedException(code, text);
            }
            return output;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }
    public static byte[] pbeEncrypt(byte[] encodedKey, byte[] input) {
        try {
            util.a.y.et.e key = util.a.y.eu.b.ˊ(encodedKey);
            util.a.y.ej.b cipher = new util.a.y.ek.b(new util.a.y.eo.g());
            cipher.ˋ(true, key);
            byte[] output = cipher.ॱ(input, 0, input.length);
            return output;
        } catch (Exception error) {
            throw new CryptoFailure(decodeString("").intern(), error);
        }
    }
    public static byte[] generateRandom(final ByteSink source) {
        util.a.y.el.b generator = new util.a.y.el.b();
        SecureRandom random = new SecureRandom(){
            @Override
            public void nextBytes(byte[] bytes){
                source.accept(bytes);
            }
        };
        generator.ˋ(new m(random, 168));
        return generator.ˋ();
    }
    private static g createEngine(String algorithm) {
        g engine;
        if (algorithm.equals(decodeString("").intern())) engine = new util.a.y.en.c(); else if (algorithm.equals(decodeString("").intern())) engine = new util.a.y.en.d(); else if (algorithm.equals(decodeString("").intern())) engine = new util.a.y.en.b(); else throw new IllegalArgumentException(decodeString("").intern());
        return engine;
    }
    public static byte[] mac(String algorithm, byte[] key, byte[] data) {
        g engine = createEngine(algorithm);
        util.a.y.ep.a hmac = new util.a.y.ep.a(engine);
        hmac.ˊ(new p(key));
        hmac.ˎ(data, 0, data.length);
        byte[] result = new byte[engine.ˏ()];
        hmac.ॱ(result, 0);
        return result;
    }
    private static String decodeString(String encoded) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] decoded = CharCipher.decode(STRING_KEY, chars);
        // the first four chars are the key for the rest and are not returned
        for (int i = 4; i < decoded.length; i++) {
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * STRING_KEY);
        }
        return new String(decoded, 4, decoded.length - 4);
    }
    private static String decodeMethodName(short offset, int length, int base) {
        int index = offset + 4;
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
                return new String(out, 0);
            }
            value = value + table[index] - 7;
        }
    }
    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
