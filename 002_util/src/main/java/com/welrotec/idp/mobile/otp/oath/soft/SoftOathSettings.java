/*
 * Write-only settings for the HOTP, TOTP and OCRA OTPs of a soft OATH token. Each enum carries a
 * fixed integer code, read through its getter, and that code (not the ordinal) is what the native
 * layer receives, so the codes must stay exactly as they are.
 */
package com.welrotec.idp.mobile.otp.oath.soft;

import com.welrotec.idp.mobile.core.util.SecureString;

/**
 * Settings of the OTPs (HOTP, TOTP, OCRA) generated with a soft OATH token.
 */
public interface SoftOathSettings {

    /**
     * Hash algorithm of the OTP computation.
     */
    enum OathHashAlgorithm {
        SHA1(1),
        SHA256(2),
        SHA512(3);

        /**
         * The codes count from 1, so SHA1 is 1 while its ordinal is 0. Callers must read getAlgo,
         * not ordinal().
         */
        private final int algo;

        OathHashAlgorithm(int algo) {
            this.algo = algo;
        }

        /** @return the code of the algorithm in the native layer. */
        public int getAlgo() {
            return algo;
        }
    }

    /**
     * Unit of the time step of time based OTPs.
     */
    enum OathTimestepType {
        /**
         * NONE is 0, and the units run from 1 for seconds up to 3 for hours.
         */
        NONE(0),
        SECONDS(1),
        MINUTES(2),
        HOURS(3);

        private final int type;

        OathTimestepType(int type) {
            this.type = type;
        }

        /** @return the code of the unit in the native layer. */
        public int getType() {
            return type;
        }
    }

    /**
     * Format of the OCRA challenge question.
     */
    enum OcraChallengeQuestionFormat {
        NUMERIC(1),
        ALPHANUMERIC(2),
        HEXADECIMAL(3);

        private final int format;

        OcraChallengeQuestionFormat(int format) {
            this.format = format;
        }

        /** @return the code of the format in the native layer. */
        public int getFormat() {
            return format;
        }
    }

    /**
     * Hash algorithm of the OCRA password.
     */
    enum OcraPasswordHashAlgorithm {
        /**
         * Unlike OathHashAlgorithm, this enum has NONE with code 0. The other codes match
         * OathHashAlgorithm: SHA1 is 1, SHA256 is 2 and SHA512 is 3.
         */
        NONE(0),
        SHA1(1),
        SHA256(2),
        SHA512(3);

        private final int algo;

        OcraPasswordHashAlgorithm(int algo) {
            this.algo = algo;
        }

        /** @return the code of the algorithm in the native layer. */
        public int getAlgo() {
            return algo;
        }
    }

    void setHotpLength(int otpLength);

    void setHotpHashAlgorithm(OathHashAlgorithm hashAlgorithm);

    void setTotpLength(int otpLength);

    void setTotpHashAlgorithm(OathHashAlgorithm hashAlgorithm);

    void setTotpStartTime(long startTime);

    void setTotpTimestepSize(int timestepSize);

    void setTotpTimestepType(OathTimestepType timestepType);

    void setOcraOtpLength(int otpLength);

    void setOcraHashAlgorithm(OathHashAlgorithm hashAlgorithm);

    /**
     * OCRA takes all its time settings in one call, in the order unit, size, start. TOTP uses one
     * setter per value, and setDcvTimeSetting takes size before unit.
     */
    void setOcraTimeSettings(OathTimestepType timestepType, int timestepSize, long startTime);

    void setOcraCounterUsed(boolean useCounter);

    void setOcraChallengeQuestionFormat(OcraChallengeQuestionFormat challengeQuestionFormat);

    void setOcraSessionLength(int sessionLength);

    /**
     * When this is NONE, OathDevice.getOcraPasswordHash returns null.
     */
    void setOcraPasswordHashAlgorithm(OcraPasswordHashAlgorithm hashAlgorithm);

    void setOcraMaximumChallengeQuestionLength(int maxChallengeQuestionLength);

    /**
     * Sets the OCRA settings from an OCRA suite (for example OCRA-1:HOTP-SHA1-6:QN08).
     *
     * @param ocraSuite the suite.
     */
    void setOcraSuite(SecureString ocraSuite);
}
