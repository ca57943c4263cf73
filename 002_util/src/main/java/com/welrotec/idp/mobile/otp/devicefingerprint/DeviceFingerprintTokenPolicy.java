/*
 * Immutable value holding the two settings that bind a token to the device. It performs no check
 * itself; the code that reads the flag and the source decides what happens on a mismatch.
 */
package com.welrotec.idp.mobile.otp.devicefingerprint;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

/**
 * How a token is bound to the device: the device fingerprint source used, and whether the token
 * must fail when the device fingerprint no longer matches.
 */
public class DeviceFingerprintTokenPolicy {

    /**
     * The default policy: the default fingerprint source, and the token fails on a mismatch.
     */
    public static final DeviceFingerprintTokenPolicy DEFAULT =
            new DeviceFingerprintTokenPolicy(true, DeviceFingerprintSource.DEFAULT);

    /**
     * Both values are fixed at construction and there are no setters, so changing either one means
     * building a new policy.
     */
    private final boolean failIfInvalid;
    private final DeviceFingerprintSource deviceFingerprintSource;

    /**
     * @param failIfInvalid           whether the token fails when the fingerprint does not match.
     * @param deviceFingerprintSource the source of the device fingerprint.
     */
    public DeviceFingerprintTokenPolicy(boolean failIfInvalid, DeviceFingerprintSource deviceFingerprintSource) {
        this.failIfInvalid = failIfInvalid;
        // The source is stored as given; a null source is not rejected here.
        this.deviceFingerprintSource = deviceFingerprintSource;
    }

    /**
     * @return whether the token fails when the device fingerprint does not match.
     */
    public boolean isFailIfInvalid() {
        return failIfInvalid;
    }

    /**
     * @return the source of the device fingerprint.
     */
    public DeviceFingerprintSource getDeviceFingerprintSource() {
        return deviceFingerprintSource;
    }
}
