/*
 * Builds an RSA public key from raw modulus and exponent bytes, and reads the current epoch time
 * from a Calendar. The algorithm and time zone names are not literals: decode turns a char string
 * into each name. decodeBytes builds the reflective method names from the byte table. Both helpers
 * read static state that the static block sets up, and every public call updates counter.
 */
package com.welrotec.idp.mobile.core.util;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The class offers utility methods for generating a public key from a byte array, getting the current time and
 * string decoding.
 *
 */
public final class Tools {

    /**
     * Byte table read only by decodeBytes, starting at entry offset + 5; initTable fills it once
     * from the static block.
     */
    private static byte[] table;
    private static int tableKey;
    private static int counter;
    /**
     * Starts at 1 and is changed only by getUtc, which adds 68 modulo 128 (77, then 119), so it
     * stays odd. The parity tests in decode and generatePublicKeyFromByteArray therefore take
     * their even branches.
     */
    private static int phase;
    private static long seed;

    private Tools() {
    }

    static {
        initTable();
        counter = 0;
        phase = 1;
        // Only the low 16 bits matter, since decode XORs them into every output char.
        seed = -3279009152691549629L;
    }

    /**
     * Method to generate an RSA public key from byte arrays
     *
     * @param keyModulus key modulus
     * @param keyExponent public exponent
     * @return the generated public key
     */
    public static PublicKey generatePublicKeyFromByteArray(byte[] keyModulus, byte[] keyExponent) {
        try {
            int localPhase = 2 % 2;

            // BigInteger(byte[]) reads big-endian two's complement, so { 0x01, 0x00, 0x01 } gives
            // 65537. A modulus whose first byte is 0x80 or more needs a leading zero byte to stay
            // positive.
            BigInteger modulus = new BigInteger(keyModulus);
            BigInteger exponent = new BigInteger(keyExponent);
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
            PublicKey publicKey;
            try {
                KeyFactory keyFactory = KeyFactory.getInstance(decode("\uf6eb\u3cfa\u27c6\u2ec3").intern());
                publicKey = keyFactory.generatePublic(rsaPublicKeySpec);
            } catch (Exception err) {
                // Message and cause are read from the exception through reflection
                String message;
                try {
                    byte zero = (byte) 0;
                    byte minusOne = (byte) (zero - 1);
                    message = (String) Exception.class
                            .getMethod(decodeBytes(zero, minusOne, (byte) -minusOne), (Class<?>[]) null)
                            .invoke(err, (Object[]) null);
                } catch (Throwable reflectionError) {
                    // Failures inside the reflective call arrive wrapped, so their cause, when
                    // present, is thrown in their place.
                    Throwable rootCause = reflectionError.getCause();
                    if (rootCause != null) {
                        throw rootCause;
                    }
                    throw reflectionError;
                }
                Throwable errorCause;
                try {
                    byte zero = (byte) 0;
                    errorCause = (Throwable) Exception.class
                            .getMethod(decodeBytes(zero, (byte) (zero | 8), (byte) 0), (Class<?>[]) null)
                            .invoke(err, (Object[]) null);
                } catch (Throwable reflectionError) {
                    Throwable rootCause = reflectionError.getCause();
                    if (rootCause != null) {
                        throw rootCause;
                    }
                    throw reflectionError;
                }
                // Any key factory failure reaches callers as an IllegalArgumentException carrying
                // the original message and cause.
                throw new IllegalArgumentException(message, errorCause);
            }
            int tempInt0 = phase + 77;
            counter = tempInt0 % 128;
            switch (tempInt0 % 2 != 0 ? '$' : '3') {
            case '$':
                int tempInt1 = ((Object[]) null).length;
                return publicKey;
            default:
                return publicKey;
            }
        } catch (Throwable thrown) {
            // Anything thrown above, checked or not, leaves unchanged through rethrow. Its
            // RuntimeException return type lets this line use throw, so the compiler sees no
            // missing return.
            throw rethrow(thrown);
        }
    }

    /**
     * Get the current time in milliseconds from a {@link Calendar}.
     * 
     * @return the current time
     */
    public static long getUtc() {
        int localPhase = 2 % 2;
        int tempInt1 = phase + 77;
        counter = tempInt1 % 128;

        // getTimeInMillis counts milliseconds since the epoch, so the result does not depend on
        // the zone the decoded ID names.
        long time = Calendar.getInstance(TimeZone.getTimeZone(decode("\uacaf\u66b9\u9349\ucc0d").intern()))
                .getTimeInMillis();
        int tempInt0 = counter + 119;
        phase = tempInt0 % 128;
        if (!(tempInt0 % 2 != 0))
            return time;
        return time;
    }

    /**
     * The first char of s is the key, and each later char i becomes the low 16 bits of buf[i] ^ (i
     * * key) ^ seed. s needs at least the key char, and a one-char input yields an empty string.
     */
    private static String decode(String s) {
        Object ret = s;
        int localPhase = 2 % 2;
        int tempInt0 = phase + 19;
        counter = tempInt0 % 128;

        if (ret != null) {
            ret = s.toCharArray();
            int tempInt1 = phase + 85;
            counter = tempInt1 % 128;
            int tempInt3 = 2 % 2;
        }
        char[] buf = (char[]) ret;
        char enc = buf[0];
        char[] chars = new char[buf.length - 1];
        int i = 1;
        while (i < buf.length) {
            int tempInt5 = phase + 75;
            counter = tempInt5 % 128;
            if (tempInt5 % 2 == 0) {
                chars[i - 1] = (char) ((buf[i] ^ (i * enc) ^ seed) & 65535);
                ++i;
            } else {
                chars[i - 1] = (char) (((buf[i] | (i - enc)) & seed) & 65535);
                i += 85;
            }
        }
        return new String(chars);
    }

    // Builds a string from the byte table, each byte derived from the previous one and a table entry
    private static String decodeBytes(short base, short offset, short count) {
        // The result has 2 * count + 8 bytes, so count 1 gives 10. The first byte is 103 - 2 *
        // base, and each later byte is the previous one minus the next table entry minus 9. new
        // String(b, 0) gives each char a zero high byte.
        int index = offset;
        index = index + 4;
        final byte[] table = Tools.table;
        int ix = 0;
        int ret = 103 - 2 * base;
        int last = 2 * count;
        last = last + 8;
        byte[] b = new byte[last];
        last--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = last;
            delta = index;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                b[ix] = (byte) ret;
                if (ix == last) {
                    return new String(b, 0);
                }
                index++;
                previous = ret;
                ix++;
                delta = table[index];
                emit = false;
                continue;
            }
            ret = previous + -delta - 9;
            emit = true;
        }
    }

    private static void initTable() {
        table = new byte[] { 60, -99, -98, -100, -7, -24, 30, -33, -23, -9, 9, -15, -7, -7, -24, 40, -39, -29, -7,
                5 };

        tableKey = 215;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
