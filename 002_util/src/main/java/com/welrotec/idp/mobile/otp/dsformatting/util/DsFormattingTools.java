/*
 * Static helpers for dynamic signature challenges. The public method validates a challenge of
 * digits with a Luhn check and reads the template id from the first digit.
 */
package com.welrotec.idp.mobile.otp.dsformatting.util;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.InvalidDigitChecksumException;

import util.device.probe.CodecUtil;

/**
 * Tools for dynamic signature challenges.
 */
public final class DsFormattingTools {

    private DsFormattingTools() {
    }

    /**
     * Reads the template id from a dynamic signature challenge. Such a challenge is made of
     * decimal digits: the first digit is the template id and the last one is the Luhn check digit
     * of the digits before it.
     *
     * @param challenge the challenge.
     * @return the template id, or -1 if the challenge is not made of at least two digits.
     * @throws InvalidDigitChecksumException if the check digit does not match.
     */
    public static int getDynamicSignatureTemplateId(SecureString challenge) throws InvalidDigitChecksumException {
        CodecUtil.requireNonNull(challenge);
        String digits = challenge.toString();
        // Input that is too short or contains a non-digit returns -1 instead of throwing. Only a
        // well-formed challenge with a wrong check digit throws.
        if (digits.length() < 2) {
            return -1;
        }
        for (int i = 0; i < digits.length(); i++) {
            if (digits.charAt(i) < '0' || digits.charAt(i) > '9') {
                return -1;
            }
        }
        int last = digits.length() - 1;
        // Example: for "125", the payload "12" gives check digit 5, which matches the last digit,
        // so the method returns 1.
        if (luhnCheckDigit(digits.substring(0, last)) != digits.charAt(last) - '0') {
            throw new InvalidDigitChecksumException("Invalid check digit in the challenge");
        }
        return digits.charAt(0) - '0';
    }

    // The Luhn (mod 10) check digit of a digit string.
    private static int luhnCheckDigit(String digits) {
        int sum = 0;
        boolean twice = true;
        // Doubling starts at the rightmost payload digit because the check digit sits to its
        // right. A doubled value above 9 loses 9, for example 8 becomes 16 and then 7.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        // The outer % 10 turns a sum that is already a multiple of 10 into check digit 0 instead
        // of 10.
        return (10 - sum % 10) % 10;
    }
}
