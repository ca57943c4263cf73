package com.welrotec.idp.mobile.fasttrack.protector.oath;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.DefaultSettings;

/**
 * Settings of the time based OTPs (OATH-TOTP) of a token device.
 */
public class TotpSettings {

    /**
     * Default settings for TOTP generation.
     */
    public static final TotpSettings DEFAULT = new TotpSettings(DefaultSettings.OATH_TOTP_SETTINGS_TOTP_LENGTH,
            DefaultSettings.OATH_TOTP_SETTINGS_HASH_ALGO, DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_SIZE,
            DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_TYPE, DefaultSettings.OATH_TOTP_SETTINGS_START_TIME);

    private final int length;
    private final OathMobileProtector.HashAlgorithm hashAlgorithm;
    private final int timeStepSize;
    private final OathMobileProtector.TimeStepType timeStepType;
    private final long startTime;

    private TotpSettings(final int length, final OathMobileProtector.HashAlgorithm hashAlgorithm,
                         final int timeStepSize, final OathMobileProtector.TimeStepType timeStepType,
                         final long startTime) {
        this.length = length;
        this.hashAlgorithm = hashAlgorithm;
        this.timeStepSize = timeStepSize;
        this.timeStepType = timeStepType;
        this.startTime = startTime;
    }

    /**
     * Creates {@link TotpSettings} with the default values.
     */
    public TotpSettings() {
        this(DEFAULT.length, DEFAULT.hashAlgorithm, DEFAULT.timeStepSize, DEFAULT.timeStepType, DEFAULT.startTime);
    }

    /** @return the length of the OTP (in digits). */
    public int getLength() {
        return length;
    }

    /** @return the hash algorithm of the OTP computation. */
    @NonNull
    public OathMobileProtector.HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    /** @return the number of time step units in a time step. */
    public int getTimeStepSize() {
        return timeStepSize;
    }

    /** @return the unit of the time step. */
    @NonNull
    public OathMobileProtector.TimeStepType getTimeStepType() {
        return timeStepType;
    }

    /** @return the start of the time steps (seconds since the epoch). */
    public long getStartTime() {
        return startTime;
    }
}
