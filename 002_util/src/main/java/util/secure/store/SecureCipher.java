/*
 * Builds Base64 strings, without line breaks, from keyed transforms picked by an algorithm name
 * through SecretStrings.verify. encrypt derives a key from a password and a header-prefixed salt,
 * then transforms the joined payload. deriveKeyPair transforms a prefixed salt and info and splits
 * the output into two encoded halves. hashValues transforms a prefix followed by a SHA-256 digest
 * of the values. Missing inputs raise CodedException code 2, and failures during derivation or
 * hashing raise code 1.
 */
package util.secure.store;

import android.util.Base64;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.cipher3.CryptoUtils;
import org.bouncycastle.crypto.digests.SHA256Digest;
import util.app.error.CodedException;
import util.sdk.crypto.params.CipherParams;

class SecureCipher {
    /**
     * Mask used by decode; the char cast there keeps only its low 16 bits for each character.
     */
    private static long xorKey;
    /**
     * Delta table read by decodeName; it is assigned in initTables.
     */
    private static byte[] nameTable;
    private static int nameTableSeed;

    static {
        // decode reads xorKey when it is called, so it must run only after this block has set the
        // field.
        initTables();
        xorKey = 3346665607371690607L;
    }

    // Joins the arrays in order; the second and the fourth may be null and are then skipped.
    private static byte[] concat(byte[] first, byte[] second, byte[] third, byte[] fourth) {
        int length = first.length + third.length;
        if (second != null) {
            length += second.length;
        }
        if (fourth != null) {
            length += fourth.length;
        }
        // Example: lengths 3, null, 2 and 4 give a 9-byte result with the first array at 0-2, the
        // third at 3-4 and the fourth at 5-8.
        byte[] result = new byte[length];
        int offset = 0;
        System.arraycopy(first, 0, result, offset, first.length);
        offset += first.length;
        if (second != null) {
            System.arraycopy(second, 0, result, offset, second.length);
            offset += second.length;
        }
        System.arraycopy(third, 0, result, offset, third.length);
        offset += third.length;
        if (fourth != null) {
            System.arraycopy(fourth, 0, result, offset, fourth.length);
        }
        return result;
    }

    public static String encrypt(SecureString payload, SecureString password, int iterations, byte[] salt,
            byte[] suffix, byte[] header, SecureString extra, SecureString algorithm) throws CodedException {
        // These four must be non-null or code 2 is thrown; extra is dereferenced without a check
        // below, while suffix may be null because concat skips a null fourth array.
        if (payload != null && password != null && salt != null && header != null) {
            // Example: a 4-byte header and an 8-byte salt give a 12-byte salt input, with the
            // header at 0-3 and the salt at 4-11.
            byte[] saltInput = new byte[header.length + salt.length];
            System.arraycopy(header, 0, saltInput, 0, header.length);
            System.arraycopy(salt, 0, saltInput, header.length, salt.length);
            byte[] key = CryptoUtils.deriveKey(CipherParams.DEFAULT, password.toByteArray(), saltInput, iterations, 16);
            // The header appears both in the key salt and in the transformed data, after payload
            // and extra and before suffix.
            byte[] data = concat(payload.toByteArray(), extra.toByteArray(), header, suffix);
            return Base64.encodeToString(SecretStrings.verify(algorithm).transform(key, data, 16), 2);
        }
        throw new CodedException(2, decode("").intern());
    }

    public static String[] deriveKeyPair(byte[] salt, byte[] info, byte[] key, int length, SecureString algorithm)
            throws CodedException {
        String[] halves;
        try {
            byte[] prefix = decode("").intern().getBytes(decode("").intern());
            byte[] input = new byte[prefix.length + salt.length + info.length];
            System.arraycopy(prefix, 0, input, 0, prefix.length);
            System.arraycopy(salt, 0, input, prefix.length, salt.length);
            System.arraycopy(info, 0, input, prefix.length + salt.length, info.length);
            byte[] derived = SecretStrings.verify(algorithm).transform(key, input, length);
            // A null result is raised as an exception so that the catch turns it into code 1.
            if (derived == null) {
                throw new Exception(decode("").intern());
            }
            halves = new String[2];
            // Example: length 64 gives halves from bytes 0-31 and 32-63; an odd length such as 7
            // gives 3-byte halves and drops the last byte. The part buffer is reused only after
            // the first half is encoded.
            int half = length / 2;
            byte[] part = new byte[half];
            System.arraycopy(derived, 0, part, 0, half);
            halves[0] = Base64.encodeToString(part, 2);
            System.arraycopy(derived, half, part, 0, half);
            halves[1] = Base64.encodeToString(part, 2);
        } catch (Exception e) {
            String message;
            try {
                // The exception's text comes from a no-argument method looked up by reflection
                // under the name built by decodeName.
                message = (String) Exception.class.getMethod(decodeName((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable reflectionError) {
                // An error thrown by the invoked method arrives wrapped, so its cause is rethrown
                // when present; otherwise the reflection failure itself propagates unchecked.
                Throwable cause = reflectionError.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(reflectionError);
            }
            throw new CodedException(1, message);
        }
        return halves;
    }

    public static String hashValues(byte[] key, String[] values, SecureString algorithm) throws CodedException {
        try {
            SHA256Digest digest = new SHA256Digest();
            int digestSize = digest.getDigestSize();
            byte[] prefix = decode("").intern().getBytes(decode("").intern());
            // The input holds the prefix, followed by room for the whole digest.
            byte[] input = new byte[prefix.length + digestSize];
            System.arraycopy(prefix, 0, input, 0, prefix.length);
            // Values are hashed in array order, each encoded with the same charset argument as the
            // prefix.
            for (int index = 0; index < values.length; index++) {
                byte[] valueBytes = values[index].getBytes(decode("").intern());
                digest.update(valueBytes, 0, valueBytes.length);
            }
            // doFinal writes the digest straight after the prefix inside the input array.
            digest.doFinal(input, prefix.length);
            // The transform is asked for digestSize bytes, which is 32 for SHA-256.
            return Base64.encodeToString(SecretStrings.verify(algorithm).transform(key, input, digestSize), 2);
        } catch (Exception e) {
            String message;
            try {
                message = (String) Exception.class.getMethod(decodeName((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable reflectionError) {
                Throwable cause = reflectionError.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(reflectionError);
            }
            throw new CodedException(1, message);
        }
    }

    // Unmasks a string whose first character seeds a per-position XOR key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        // The first character is used up as the seed, so the result is one character shorter. Each
        // later character at index i is XORed with i times the seed and with xorKey.
        char seed = chars[0];
        char[] result = new char[chars.length - 1];
        for (int index = 1; index < chars.length; index++) {
            result[index - 1] = (char) (int) (chars[index] ^ index * seed ^ xorKey);
        }
        return new String(result);
    }

    // Rebuilds a name from the delta table, one byte per step.
    private static String decodeName(byte tableStart, byte lengthFactor, int valueFactor) {
        // The first emitted byte is 116 minus three times valueFactor. Each later byte is the
        // previous byte minus the next table entry plus 2. Output stops once 8 minus four times
        // lengthFactor bytes are written.
        int tableIndex = 2 * tableStart;
        tableIndex += 4;
        int value = 116 - 3 * valueFactor;
        int length = 8 - 4 * lengthFactor;
        int position = -1;
        byte[] table = nameTable;
        byte[] out = new byte[length];
        length--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = value;
            delta = length;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                position++;
                out[position] = (byte) value;
                if (position == length) {
                    // The byte-to-char constructor with high byte 0 maps each byte directly to one
                    // char.
                    return new String(out, 0);
                }
                previous = value;
                delta = table[tableIndex];
                emit = false;
                continue;
            }
            tableIndex++;
            value = previous + -delta + 2;
            emit = true;
        }
    }

    private static void initTables() {
        nameTable = new byte[]{};
        nameTableSeed = 19;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
