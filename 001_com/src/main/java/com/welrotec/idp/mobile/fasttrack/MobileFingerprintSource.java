/*
 * Holds an immutable choice of fingerprint sources plus optional custom bytes. The constructor
 * clones both arrays, and getCustomData hands out a fresh clone on every call, so neither the
 * caller's array nor a returned one can change the stored state.
 */
package com.welrotec.idp.mobile.fasttrack;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;

/**
 * Sources of the device fingerprint that binds Mobile Protector data to the device, plus
 * optional custom data of the application that goes into the fingerprint.
 */
public class MobileFingerprintSource {

    /**
     * Kinds of device data that make up the fingerprint.
     */
    public enum Type {
        SOFT,
        HARDWARE_KEY
    }

    /**
     * The software fingerprint, without custom data.
     */
    public static final MobileFingerprintSource DEFAULT = new MobileFingerprintSource(null, Type.SOFT);

    private final byte[] customData;
    private final Type[] types;

    /**
     * @param customData custom data of the application, or null for none.
     * @param types      the active sources.
     */
    public MobileFingerprintSource(@Nullable byte[] customData, @NonNull Type... types) {
        this.customData = customData == null ? null : customData.clone();
        // A null varargs array becomes an empty one, so isActive then answers false for every type
        // instead of failing.
        this.types = types == null ? new Type[0] : types.clone();
    }

    /**
     * @return true if the given source is active.
     */
    public boolean isActive(@NonNull Type type) {
        // A linear search over the few types; a type passed twice to the constructor changes
        // nothing here.
        return Arrays.asList(types).contains(type);
    }

    /**
     * @return the custom data, or null for none.
     */
    @Nullable
    public byte[] getCustomData() {
        return customData == null ? null : customData.clone();
    }
}
