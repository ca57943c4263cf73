/*
 * Fixes the dynamic CVV settings at the DefaultSettings values. The private constructor builds
 * DEFAULT once, and the public one copies DEFAULT through the TimeStepSettings copy constructor,
 * so every instance holds the same length, algorithm and time steps.
 */
package com.welrotec.idp.mobile.fasttrack.protector.oath;

import com.welrotec.idp.mobile.fasttrack.DefaultSettings;

/**
 * Settings of the dynamic CVV of a dual seed token device.
 */
public class DcvvSettings extends TimeStepSettings {

    /**
     * Default settings for DCVV generation.
     */
    public static final DcvvSettings DEFAULT = new DcvvSettings(DefaultSettings.OATH_DCVV_SETTINGS_DCV_LENGTH,
            DefaultSettings.OATH_DCVV_SETTINGS_HASH_ALGO, DefaultSettings.OATH_DCVV_SETTINGS_TIME_STEP_SIZE,
            DefaultSettings.OATH_DCVV_SETTINGS_TIME_STEP_TYPE, DefaultSettings.OATH_DCVV_SETTINGS_START_TIME);

    private DcvvSettings(final int length, final OathMobileProtector.HashAlgorithm hashAlgorithm,
                         final int timeStepSize, final OathMobileProtector.TimeStepType timeStepType,
                         final long startTime) {
        super(length, hashAlgorithm, timeStepSize, timeStepType, startTime);
    }

    /**
     * Creates {@link DcvvSettings} with the default values.
     */
    public DcvvSettings() {
        // Every public instance equals DEFAULT field by field, and no setter exists to change them
        // afterwards.
        super(DEFAULT);
    }
}
