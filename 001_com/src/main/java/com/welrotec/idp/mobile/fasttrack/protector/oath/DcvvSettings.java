package com.welrotec.idp.mobile.fasttrack.protector.oath;

import com.welrotec.idp.mobile.fasttrack.DefaultSettings;

/**
 * Settings of the dynamic CVV of a dual seed token device.
 */
public class DcvvSettings {

    /**
     * Default settings for DCVV generation.
     */
    public static final DcvvSettings DEFAULT = new DcvvSettings(DefaultSettings.OATH_DCVV_SETTINGS_DCV_LENGTH,
            DefaultSettings.OATH_DCVV_SETTINGS_HASH_ALGO, DefaultSettings.OATH_DCVV_SETTINGS_TIME_STEP_SIZE,
            DefaultSettings.OATH_DCVV_SETTINGS_TIME_STEP_TYPE, DefaultSettings.OATH_DCVV_SETTINGS_START_TIME);

    private final int length;
    private final OathMobileProtector.HashAlgorithm hashAlgorithm;
    private final int timeStepSize;
    private final OathMobileProtector.TimeStepType timeStepType;
    private final long startTime;

    private DcvvSettings(final int length, final OathMobileProtector.HashAlgorithm hashAlgorithm,
                         final int timeStepSize, final OathMobileProtector.TimeStepType timeStepType,
                         final long startTime) {
        this.length = length;
        this.hashAlgorithm = hashAlgorithm;
        this.timeStepSize = timeStepSize;
        this.timeStepType = timeStepType;
        this.startTime = startTime;
    }

    /**
     * Creates {@link DcvvSettings} with the default values.
     */
    public DcvvSettings() {
        this(DEFAULT.length, DEFAULT.hashAlgorithm, DEFAULT.timeStepSize, DEFAULT.timeStepType, DEFAULT.startTime);
    }

    /** @return the length of the DCV (in digits). */
    public int getLength() {
        return length;
    }

    /** @return the hash algorithm of the DCV computation. */
    public OathMobileProtector.HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    /** @return the number of time step units in a time step. */
    public int getTimeStepSize() {
        return timeStepSize;
    }

    /** @return the unit of the time step. */
    public OathMobileProtector.TimeStepType getTimeStepType() {
        return timeStepType;
    }

    /** @return the start of the time steps (seconds since the epoch). */
    public long getStartTime() {
        return startTime;
    }
}
