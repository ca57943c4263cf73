/*
 * Setters for the OTP length and the maximum challenge question length of the maker's own soft
 * OATH algorithm.
 */
package com.welrotec.idp.mobile.otp.oath.soft;

/**
 * Settings of the OTPs generated with a soft OATH token of the maker's own algorithm.
 */
public interface SoftWelrotecOathSettings {

    void setOtpLength(int otpLength);

    void setMaximumChallengeQuestionLength(int maxChallengeQuestionLength);
}
