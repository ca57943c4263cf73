package com.welrotec.idp.mobile.fasttrack.protector.oath;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.support.annotation.NonNull;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.welrotec.idp.mobile.fasttrack.DefaultSettings;

/**
 * Additional settings to be used when generating an OTP.
 */
public class HotpSettings {
    private static int decodeKey;
    static {
        initDecodeKey();
    }
    /**
     * Default settings for OTP generation.
     */
    public static final HotpSettings DEFAULT = new HotpSettings(8, DefaultSettings.OATH_HOTP_SETTINGS_HASH_ALGO);
    private int length;
    private OathMobileProtector.HashAlgorithm hashAlgorithm;

    private HotpSettings(final int lengthValue, final OathMobileProtector.HashAlgorithm hashAlgorithmValue) {
        this.length = lengthValue;
        this.hashAlgorithm = hashAlgorithmValue;
    }

    /**
     * Creates {@link HotpSettings} with default values (8 digits and the default hash algorithm).
     */
    public HotpSettings() {
        length = HotpSettings.DEFAULT.getLength();
        hashAlgorithm = HotpSettings.DEFAULT.getHashAlgorithm();
    }

    /**
     * Gets the length of the OTP (in digits).
     *
     * @return Length of the OTP.
     */
    public int getLength() {
        return length;
    }

    /**
     * Gets the hash algorithm to be used on OTP generation.
     *
     * @return Hash algorithm.
     */
    @NonNull
    public OathMobileProtector.HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    /**
     * Sets the OTP's length (in digits).
     *
     * @param lengthValue Length of the new OTP. Should be between 6 and 10 digits.
     */
    public void setLength(final int lengthValue) {
        if (lengthValue < 6 || lengthValue > 10) {
            throw new IllegalArgumentException(decodeMessage(11 + TextUtils.lastIndexOf("", '0', 0, 0),
                    "",
                    268 - (ViewConfiguration.getTapTimeout() >> 16), PhoneNumberUtils.isNonSeparator('0'),
                    18 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern());
        }
        length = lengthValue;
    }

    /**
     * Sets the hash algorithm to be used on OTP generation.
     *
     * @param hashAlgorithmValue Hash algorithm to be used. SHA512 is not accepted.
     */
    public void setHashAlgorithm(@NonNull final OathMobileProtector.HashAlgorithm hashAlgorithmValue) {
        if (hashAlgorithmValue != null && hashAlgorithmValue != OathMobileProtector.HashAlgorithm.SHA512) {
            hashAlgorithm = hashAlgorithmValue;
            return;
        }
        throw new IllegalArgumentException(decodeMessage(-ImageFormat.getBitsPerPixel(0),
                "",
                272 + Color.argb(0, 0, 0, 0), !PhoneNumberUtils.is12Key('0'), 22 - TextUtils.getOffsetAfter("", 0))
                .intern());
    }

    /**
     * Decodes an obfuscated message: shifts each character by the offset minus the decode key,
     * then optionally rotates the result right by the shift count and reverses it.
     */
    private static String decodeMessage(int shift, String encoded, int offset, boolean reverse, int messageLength) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] result = new char[messageLength];
        for (int i = 0; i < messageLength; i++) {
            result[i] = (char) (offset + source[i]);
            result[i] -= decodeKey;
        }
        if (shift > 0) {
            char[] copy = new char[messageLength];
            System.arraycopy(result, 0, copy, 0, messageLength);
            System.arraycopy(copy, 0, result, messageLength - shift, shift);
            System.arraycopy(copy, shift, result, 0, messageLength - shift);
        }
        if (reverse) {
            char[] reversed = new char[messageLength];
            for (int i = 0; i < messageLength; i++) {
                reversed[i] = result[messageLength - i - 1];
            }
            result = reversed;
        }
        return new String(result);
    }

    static void initDecodeKey() {
        decodeKey = 176;
    }
}
