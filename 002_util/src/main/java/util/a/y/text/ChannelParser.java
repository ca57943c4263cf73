/*
 * Splits a hex policy string into numeric fields. A record for each PolicyParamType with a
 * non-zero width is added to a RetryBackoff, which fills them all from a BitVector in one load,
 * and each field's looked-up value is then stored under the type's ordinal. All getters except
 * getDepth read that array, computed once in the constructor; getDepth asks the RetryBackoff for a
 * delay on each call. A non-hex policy fails with CodedException from BitVector.
 */
package util.a.y.text;

import com.welrotec.idp.mobile.otp.provisioning.DskppPolicy.PolicyParamType;

import util.app.error.CodedException;

/**
 * Parses a DSKPP policy string: hexadecimal digits holding, most significant bit first, a 2-bit
 * header, one field per policy parameter in the order of {@link PolicyParamType} and, last, the
 * 2-bit attack delay read by {@link RetryBackoff}.
 */
public class ChannelParser {
    // bit width of each field, in the order of PolicyParamType; ATTACK_DELAY (0 here) is the tail
    private static final int[] WIDTHS = {2, 6, 5, 4, 4, 1, 0, 1, 4, 4, 2, 1, 1, 1, 1, 2, 1};

    private final RetryBackoff fields = new RetryBackoff();
    /**
     * One slot per WIDTHS entry; slots for types of width 0 are never filled and read as 0. The
     * widths sum to 40 bits, which is ten hex digits.
     */
    private final int[] values = new int[WIDTHS.length];

    public ChannelParser(String policy) throws CodedException {
        BitVector bits = new BitVector(policy);
        PolicyParamType[] types = PolicyParamType.values();
        // records is sized by the enum, but WIDTHS is indexed by ordinal, so the enum must have no
        // more constants than WIDTHS has entries.
        AbstractSession.Record[] records = new AbstractSession.Record[types.length];
        for (PolicyParamType type : types) {
            if (WIDTHS[type.ordinal()] > 0) {
                // Each table is the identity over the field's range: width 4 gives {0, 1, …, 15},
                // width 1 gives {0, 1}.
                int[] table = new int[1 << WIDTHS[type.ordinal()]];
                for (int i = 0; i < table.length; i++) {
                    table[i] = i;
                }
                records[type.ordinal()] = fields.new Record(-1, WIDTHS[type.ordinal()], type.name(), -1, table);
                // Records are added to fields in enum order, skipping the zero-width ones.
                fields.add(records[type.ordinal()]);
            }
        }
        // This single load fills every record, and the lookups below read the values it sets.
        fields.load(bits, false);
        for (int i = 0; i < records.length; i++) {
            if (records[i] != null) {
                // Only types with a record are looked up; a zero-width type keeps its default of
                // 0.
                values[i] = records[i].lookup(records[i].getValue());
            }
        }
    }

    private int value(PolicyParamType type) {
        return values[type.ordinal()];
    }

    /** @return the delay after a failed attempt. */
    public int getDepth() throws CodedException {
        // Unlike the other getters, this calls into fields on every call and may throw
        // CodedException.
        return fields.nextDelay();
    }

    /** @return the challenge length. */
    public int getHeight() {
        return value(PolicyParamType.CHALLENGE_LEN);
    }

    /** @return the number of failed attempts allowed. */
    public int getWidth() {
        return value(PolicyParamType.MAX_ATTACKS);
    }

    /** @return the token mode. */
    public int dispatch() {
        return value(PolicyParamType.MODE);
    }

    /** @return the OTP protective suspend setting. */
    public int readSize() {
        return value(PolicyParamType.OTP_PROTECTIVE_SUSPEND);
    }

    /** @return the PIN length. */
    public int readNext() {
        return value(PolicyParamType.PIN_LEN);
    }

    /** @return whether the PIN may be changed. */
    public boolean matchesPrefix() {
        // The boolean getters treat any non-zero field as true, which for a 1-bit field is just
        // the bit itself.
        return value(PolicyParamType.PIN_USE_CHANGES) != 0;
    }

    /** @return the pass code length. */
    public int getLimit() {
        return value(PolicyParamType.PASS_CODE_LEN);
    }

    /** @return whether the secure mode is on. */
    public boolean isEmpty() {
        return value(PolicyParamType.SECURE_MODE) != 0;
    }

    /** @return the TOTP time interval. */
    public int getOffset() {
        return value(PolicyParamType.TOTP_TIME_INTERVAL);
    }

    /** @return the policy level. */
    public int getStatus() {
        return value(PolicyParamType.POLICY_LEVEL);
    }

    /** @return whether transaction signing is on. */
    public boolean isClosed() {
        return value(PolicyParamType.TRANSACTION_SIGN) != 0;
    }

    /** @return whether trivial PINs are allowed. */
    public boolean isReady() {
        return value(PolicyParamType.TRIVIAL_PIN_ALLOWED) != 0;
    }

    /** @return whether numeric-only PINs are allowed. */
    public boolean hasMore() {
        return value(PolicyParamType.NUMERIC_ONLY_PIN_ALLOWED) != 0;
    }

    /** @return whether PIN verification is active. */
    public boolean isEnabled() {
        return value(PolicyParamType.PIN_VERIFICATION_ACTIVE) != 0;
    }

    /** @return whether the PIN may be cached. */
    public boolean isValid() {
        return value(PolicyParamType.PIN_CACHING) != 0;
    }

    /** @return the OTP complexity. */
    public int getIndex() {
        return value(PolicyParamType.OTP_COMPLEXITY);
    }
}
