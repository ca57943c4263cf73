/*
 * Holds immutable time step values for its subclasses and is package-private, so only classes in
 * this package extend it. Each subclass builds its DEFAULT through the five-value constructor and
 * later instances through the copy constructor, so no public path accepts custom values.
 */
package com.welrotec.idp.mobile.fasttrack.protector.oath;

import android.support.annotation.NonNull;

/**
 * The values shared by the time based settings (TotpSettings, DcvvSettings): the length of the
 * code, its hash algorithm and its time steps.
 */
abstract class TimeStepSettings {

    private final int length;
    private final OathMobileProtector.HashAlgorithm hashAlgorithm;
    private final int timeStepSize;
    private final OathMobileProtector.TimeStepType timeStepType;
    private final long startTime;

    /**
     * Stores its arguments without checks; the subclasses pass only DefaultSettings values.
     */
    TimeStepSettings(final int length, final OathMobileProtector.HashAlgorithm hashAlgorithm,
                     final int timeStepSize, final OathMobileProtector.TimeStepType timeStepType,
                     final long startTime) {
        this.length = length;
        this.hashAlgorithm = hashAlgorithm;
        this.timeStepSize = timeStepSize;
        this.timeStepType = timeStepType;
        this.startTime = startTime;
    }

    /** Copies the values of other (the defaults). */
    TimeStepSettings(final TimeStepSettings other) {
        // Delegates to the five-value constructor, so an instance built from DEFAULT matches it in
        // every field.
        this(other.length, other.hashAlgorithm, other.timeStepSize, other.timeStepType, other.startTime);
    }

    /** @return the length of the code (in digits). */
    public int getLength() {
        return length;
    }

    /** @return the hash algorithm of the code computation. */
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
