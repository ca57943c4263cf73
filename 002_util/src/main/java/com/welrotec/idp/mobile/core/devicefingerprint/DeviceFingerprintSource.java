/*
 * Immutable value that holds the active fingerprint sources and optional custom data. Arrays are
 * copied on the way in and on the way out, so the caller cannot change a source after it is built.
 */
package com.welrotec.idp.mobile.core.devicefingerprint;

import java.util.Arrays;

/**
 * Sources of the device fingerprint that binds SDK data to the device, plus optional custom
 * data of the application that goes into the fingerprint.
 */
public class DeviceFingerprintSource {

    /**
     * Kinds of device data that make up the fingerprint.
     */
    public enum Type {
        SERVICE,
        SOFT,
        HARDWARE_KEY
    }

    /**
     * The software fingerprint, without custom data.
     */
    public static final DeviceFingerprintSource DEFAULT = new DeviceFingerprintSource(null, Type.SOFT);

    private final byte[] customData;
    private final Type[] types;

    /**
     * @param customData custom data of the application, or null for none.
     * @param types      the active sources.
     */
    public DeviceFingerprintSource(byte[] customData, Type... types) {
        // Defensive copy: later changes to the caller's array do not alter this source.
        this.customData = customData == null ? null : customData.clone();
        // Null becomes an empty array, so isActive answers false instead of throwing.
        this.types = types == null ? new Type[0] : types.clone();
    }

    /**
     * @return true if the given source is active.
     */
    public boolean isActive(Type type) {
        // Linear scan, so duplicate entries in types make no difference.
        return Arrays.asList(types).contains(type);
    }

    /**
     * @return the custom data, or null for none.
     */
    public byte[] getCustomData() {
        // Each call returns a fresh copy.
        return customData == null ? null : customData.clone();
    }
}
