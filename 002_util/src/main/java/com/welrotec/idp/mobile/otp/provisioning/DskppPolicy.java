/*
 * Abstract read access to the parameters of a DSKPP token policy. Every parameter, whether a
 * number or a flag, is read as an int through the single getValue method, using one constant of
 * the enum below as the key.
 */
package com.welrotec.idp.mobile.otp.provisioning;

/**
 * Token policy sent by the DSKPP server as a policy string; see {@link DskppPolicyParser}.
 */
public abstract class DskppPolicy {

    /**
     * The parameters a policy holds.
     */
    public enum PolicyParamType {
        MODE,
        TOTP_TIME_INTERVAL,
        CHALLENGE_LEN,
        PIN_LEN,
        MAX_ATTACKS,
        PIN_USE_CHANGES,
        ATTACK_DELAY,
        SECURE_MODE,
        PASS_CODE_LEN,
        OTP_PROTECTIVE_SUSPEND,
        POLICY_LEVEL,
        TRANSACTION_SIGN,
        TRIVIAL_PIN_ALLOWED,
        NUMERIC_ONLY_PIN_ALLOWED,
        PIN_VERIFICATION_ACTIVE,
        OTP_COMPLEXITY,
        PIN_CACHING
    }

    /**
     * Returns the value of a policy parameter; flags are 1 (set) or 0 (not set).
     *
     * @param paramName the parameter
     * @return its value
     */
    public abstract int getValue(PolicyParamType paramName);
}
