package com.welrotec.idp.mobile.otp.cap.util;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.cap.CapToken;

import java.util.Locale;

import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;

/**
 * CapTools is a utility class to help with formatting the results of Cap transaction specific otp methods.
 *
 */
public final class CapTools {
    private static long xorKey = 5766943036096062070L;

    private CapTools() {
        // Prevent creating an instance
    }

    /**
     * Prefix the given OTP with the token's sequence number.
     *
     * @param otp                 - Otp value.
     * @param token               - Target token
     * @param tokenVersionLength - token version length
     * @return Otp with sequence number
     */
    public static SecureString prefixSequenceNumberToOtp(SecureString otp, CapToken token, int
            tokenVersionLength) {
        SecureString otpReturn = null;

        if (null == token || null == otp) {
            throw new IllegalArgumentException();
        }
        if (tokenVersionLength > 3) {
            throw new IllegalArgumentException();
        }

        int tokenSequenceNumber = token.getTokenSequenceNumber();

        if (tokenSequenceNumber == -1) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        if (0 == tokenVersionLength) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        if (1 == tokenVersionLength && tokenSequenceNumber > 9) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        if (2 == tokenVersionLength && tokenSequenceNumber > 99) {
            throw new IllegalArgumentException(decodeString("").intern());
        }

        String format = String.format(Locale.US, decodeString("").intern(), tokenVersionLength);
        String sequencePrefix = String.format(Locale.US, format, tokenSequenceNumber);
        SecureStringImpl securePrefix = new SecureStringImpl(sequencePrefix);

        otpReturn = securePrefix.append(otp);

        return otpReturn;
    }

    /**
     * Prefix the given OTP with the token's sequence number.
     *
     * @param otp   - Otp value.
     * @param token - Target token
     * @return Otp with sequence number
     */
    public static SecureString prefixSequenceNumberToOtp(SecureString otp, CapToken token) {
        return prefixSequenceNumber(otp, token, false);
    }

    /**
     * Prefix the given OTP with the token's sequence number, represented in hex.
     *
     * @param otp   - Otp value.
     * @param token - Target token
     * @return Otp with sequence number in hex
     */
    public static SecureString prefixSequenceNumberAsHexToOtp(SecureString otp, CapToken token) {
        return prefixSequenceNumber(otp, token, true);
    }

    /**
     * Prefix the given OTP with the token's sequence number.
     *
     * @param otp   - Otp value.
     * @param token - Target token
     * @param toHex - whether the sequence number is formatted as hex
     * @return Otp with sequence number
     */
    private static SecureString prefixSequenceNumber(SecureString otp, CapToken token, boolean toHex) {
        SecureString otpReturn;

        CodecUtil.requireAllNonNull(token);
        CodecUtil.requireAllNonNull(otp);

        int tokenSequenceNumber = token.getTokenSequenceNumber();

        if (tokenSequenceNumber == -1) {
            throw new IllegalArgumentException(decodeString("").intern());
        }
        if (toHex) {
            otpReturn = new SecureStringImpl(String.format(Locale.US, decodeString("").intern(), tokenSequenceNumber)).append(otp);
        } else {
            otpReturn = new SecureStringImpl(String.format(Locale.US, decodeString("").intern(), tokenSequenceNumber)).append(otp);
        }
        return otpReturn;
    }

    // The first character is the key; each following character is XORed with its index times the key and xorKey.
    private static String decodeString(String str) {
        char[] data = str.toCharArray();
        char key = data[0];
        char[] decoded = new char[data.length - 1];
        for (int index = 1; index < data.length; index++) {
            decoded[index - 1] = (char) (int) (data[index] ^ index * key ^ xorKey);
        }
        return new String(decoded);
    }
}
