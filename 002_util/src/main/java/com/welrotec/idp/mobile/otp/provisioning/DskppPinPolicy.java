/*
 * Immutable PIN rules sent by the DSKPP server: who sets the PIN, which characters it may hold,
 * and its minimum and maximum length.
 */
package com.welrotec.idp.mobile.otp.provisioning;

/**
 * PIN rules the DSKPP server sets for the token being provisioned.
 */
public class DskppPinPolicy {

    /**
     * Who chooses the PIN.
     */
    public enum PinType {
        /** The token has no PIN. */
        NO_PIN,
        /** The user chooses the PIN on the device. */
        USER_PIN,
        /** The PIN is agreed with the server. */
        SERVER_PIN
    }

    /**
     * Characters the PIN may hold.
     */
    public enum PinComplexity {
        NUMERIC,
        ALPHANUMERIC
    }

    private final PinType pinType;
    private final PinComplexity pinComplexity;
    /**
     * Nothing here forces this to be at most maximumLength, so code that enforces the bounds must
     * not rely on that order.
     */
    private final int minimumLength;
    private final int maximumLength;

    /**
     * All four values are stored as given, with no range or null checks. The complexity and
     * lengths are kept even when the PIN type is NO_PIN.
     */
    public DskppPinPolicy(PinType pinType, PinComplexity pinComplexity, int minimumLength, int maximumLength) {
        this.pinType = pinType;
        this.pinComplexity = pinComplexity;
        this.minimumLength = minimumLength;
        this.maximumLength = maximumLength;
    }

    public PinType getPinType() {
        return pinType;
    }

    public PinComplexity getPinComplexity() {
        return pinComplexity;
    }

    public int getMinimumLength() {
        return minimumLength;
    }

    public int getMaximumLength() {
        return maximumLength;
    }
}
