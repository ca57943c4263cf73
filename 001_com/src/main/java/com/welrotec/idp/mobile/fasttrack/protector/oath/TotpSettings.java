/*
 * Fixes the TOTP settings at the DefaultSettings values. The private constructor builds DEFAULT
 * during class initialisation, and the public constructor copies it through TimeStepSettings, so
 * each instance carries the default length, algorithm and time steps.
 */
package com.welrotec.idp.mobile.fasttrack.protector.oath;

import com.welrotec.idp.mobile.fasttrack.DefaultSettings;

/**
 * Settings of the time based OTPs (OATH-TOTP) of a token device.
 */
public class TotpSettings extends TimeStepSettings {

    /**
     * Default settings for TOTP generation.
     */
    public static final TotpSettings DEFAULT = new TotpSettings(DefaultSettings.OATH_TOTP_SETTINGS_TOTP_LENGTH,
            DefaultSettings.OATH_TOTP_SETTINGS_HASH_ALGO, DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_SIZE,
            DefaultSettings.OATH_TOTP_SETTINGS_TIME_STEP_TYPE, DefaultSettings.OATH_TOTP_SETTINGS_START_TIME);

    private TotpSettings(final int length, final OathMobileProtector.HashAlgorithm hashAlgorithm,
                         final int timeStepSize, final OathMobileProtector.TimeStepType timeStepType,
                         final long startTime) {
        super(length, hashAlgorithm, timeStepSize, timeStepType, startTime);
    }

    /**
     * Creates {@link TotpSettings} with the default values.
     */
    public TotpSettings() {
        // DEFAULT already exists when this runs, because the static field is set when the class
        // initialises, before any public constructor call.
        super(DEFAULT);
    }
}
