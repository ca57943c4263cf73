/*
 * Setters for the dynamic CVV parameters of a dual seed OATH token. It reuses the hash algorithm
 * and time step unit enums of SoftOathSettings.
 */
package com.welrotec.idp.mobile.otp.oath.soft;

/**
 * Settings of the dynamic CVV generated with a dual seed soft OATH token.
 */
public interface SoftDcvOathSettings {

    void setDcvLength(int dcvLength);

    void setDcvHashAlgorithm(SoftOathSettings.OathHashAlgorithm hashAlgorithm);

    void setDcvStartTime(long startTime);

    void setDcvTimeSetting(int timeStepSize, SoftOathSettings.OathTimestepType timeStepType);
}
