/*
 * Builds, once at class initialization, seven int tables that turn an enum constant's ordinal into
 * a small 1-based case number for TLS permits, provisioning protocols, root policies, fingerprint
 * source types, OATH time steps and hash algorithms. Each table is sized from its enum's values()
 * and then filled one constant at a time. Each store sits in its own try, so a constant missing
 * from the enum at run time leaves only that slot at 0. Between stores, a chain of arithmetic
 * hands a value from block to block through nextSeed and lastResult, so the order of the blocks
 * fixes every value.
 */
package util.fasttrack.bridge;

import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;

/** Ordinal lookup tables for switch statements on SDK enums. */
class EnumSwitchMap {

    /**
     * Indexed by HashAlgorithm ordinal: SHA1 gives 1, SHA256 gives 2 and SHA512 gives 3; any other
     * ordinal reads Java's default 0.
     */
    static final int[] oathMobileProtectorHashAlgorithmMap;

    /**
     * TimeStepType ordinal to case number: NONE 1, SECONDS 2, MINUTES 3, HOURS 4.
     */
    static final int[] oathMobileProtectorTimeStepTypeMap;

    /**
     * Type ordinal to case number: SOFT 1, HARDWARE_KEY 2.
     */
    static final int[] mobileFingerprintSourceTypeMap;

    /**
     * RootPolicy ordinal to case number: FAIL 1, IGNORE 2, REMOVE_ALL_TOKENS 3, REMOVE_TOKEN 4.
     */
    static final int[] mobileProtectorRootPolicyMap;

    /**
     * ProvisioningProtocol ordinal to case number: PROTOCOL_V3 1, PROTOCOL_V5 2.
     */
    static final int[] mobileProtectorProvisioningProtocolMap;

    /**
     * Uses the same 1 to 3 numbering as the core permit table, but it is indexed by this separate
     * enum's own ordinals.
     */
    static final int[] mobileTlsPermitMap;

    static final int[] coreTlsPermitMap;
    /**
     * Each write to these two fields is a result modulo 128. Every result traced here is positive,
     * so the stored values stay in 0..127.
     */
    private static int nextSeed;
    private static int lastResult;

    // The counter arithmetic after each table entry only updates nextSeed and
    // lastResult; it never changes the tables themselves.
    static {
        // These are the starting values of the chain, and the first block reads nextSeed.
        nextSeed = 0;
        lastResult = 1;
        // Sizing from values() makes every ordinal of the loaded enum a valid index, including
        // constants not listed below, which keep 0.
        coreTlsPermitMap = new int[TlsConfiguration.Permit.values().length];
        // The table store runs before the arithmetic. A NoSuchFieldError therefore also skips this
        // block's counter update, and later blocks read the older value.
        try {
            coreTlsPermitMap[TlsConfiguration.Permit.HOSTNAME_MISMATCH
                    .ordinal()] = 1;
            // With nextSeed at 0, mixed is 0 xor 103 = 103 and carry is 0. ((mixed|carry)<<1) -
            // (mixed^carry) equals mixed + carry, so result is 103 and lastResult becomes 103.
            int counter = nextSeed;
            int key = -103;
            int operand = -key;
            int mixed = counter & ~operand | operand & ~counter;
            int addend = -key;
            int inverted = counter ^ ~addend;
            int carry = (counter & addend) << 1;
            int result = ((mixed | carry) << 1) - (mixed ^ carry);
            lastResult = result % 128;
            if (result % 2 == 0) {}
            int filler = 2 % 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            coreTlsPermitMap[TlsConfiguration.Permit.INSECURE_CONNECTIONS
                    .ordinal()] = 2;
            // Reads lastResult 103: low = 103 & 31 = 7 and mixed = 103 | 31 = 127. The final form
            // adds them to 134, so nextSeed becomes 6, and the even result selects the default
            // branch.
            int counter = lastResult;
            int key = -31;
            int low = counter & -key;
            int operand = -key;
            int mixed = counter ^ operand | counter & operand;
            int result = ((low | mixed) << 1) - (low ^ mixed);
            nextSeed = result % 128;
            switch (result % 2 != 0 ? 1 : 0) {
                case 1:
                    {
                        int filler = 5 / 3;
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        try {
            coreTlsPermitMap[TlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES
                    .ordinal()] = 3;
            int counter = lastResult;
            // key is 67 and operand = -(~67) = 68, so sum = 103 + 68 = 171. (sum ^ -1) + 2*sum
            // equals sum - 1 = 170, so nextSeed becomes 42, replacing the 6 before anything reads
            // it.
            int key = -(-67);
            int operand = -(key & ~-1 | ~0 & ~key);
            int sum = (counter ^ operand) + ((counter & operand) << 1);
            int result = (sum ^ -1) + ((sum & -1) << 1);
            nextSeed = result % 128;
            switch (result % 2 != 0 ? 0 : 1) {
                case 0:
                    {
                        int filler = 3 >> 3;
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        mobileTlsPermitMap = new int[MobileTlsConfiguration.Permit.values().length];
        try {
            mobileTlsPermitMap[MobileTlsConfiguration.Permit.HOSTNAME_MISMATCH
                    .ordinal()] = 1;
        } catch (NoSuchFieldError ex) {
        }
        try {
            mobileTlsPermitMap[MobileTlsConfiguration.Permit.INSECURE_CONNECTIONS
                    .ordinal()] = 2;
            // lastResult is still 103 because the last blocks wrote only nextSeed, so result is
            // 180 and nextSeed becomes 52.
            int result = lastResult + 77;
            nextSeed = result % 128;
            if (result % 2 != 0) {}
            int filler = 2 % 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            mobileTlsPermitMap[MobileTlsConfiguration.Permit.SELF_SIGNED_CERTIFICATES
                    .ordinal()] = 3;
            int counter = lastResult;
            int key = -75;
            int operand = -key;
            int addend = -key;
            // 2*(c|75) - (c^75) is c + 75, and subtracting ~-x and then 1 just subtracts x. The
            // result is 103 + 75 = 178, so nextSeed becomes 50.
            int result = ((counter ^ operand | counter & operand) << 1) - ~-(~(counter & addend) & (counter | addend)) - 1;
            nextSeed = result % 128;
            switch (result % 2 != 0 ? 0 : 1) {
                case 0:
                    {
                        int filler = 3 / 3;
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        mobileProtectorProvisioningProtocolMap = new int[MobileProtector.ProvisioningProtocol.values().length];
        try {
            mobileProtectorProvisioningProtocolMap[MobileProtector.ProvisioningProtocol.PROTOCOL_V3
                    .ordinal()] = 1;
            // Subtracting ~39 adds 40, giving 143. (x & -1) + (x | -1) is x - 1 = 142, so nextSeed
            // becomes 14.
            int sum = lastResult - ~39;
            int operand = -1;
            int result = (sum & operand) + (sum | operand);
            nextSeed = result % 128;
            if (result % 2 != 0) {}
            int filler = 2 % 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            mobileProtectorProvisioningProtocolMap[MobileProtector.ProvisioningProtocol.PROTOCOL_V5
                    .ordinal()] = 2;
            int counter = lastResult;
            int key = -29;
            int operand = -key;
            int addend = -key;
            int inverted = counter ^ ~addend;
            // (c xor 29) - ~carry - 1 adds the doubled common bits back, giving 103 + 29 = 132 and
            // nextSeed 4.
            int result = (counter & ~operand | operand & ~counter) - ~((counter & addend) << 1) - 1;
            nextSeed = result % 128;
            // 132 is even, so the key is 94 and the default branch runs; the labels 74 and 94 only
            // choose between the two branches.
            switch (result % 2 != 0 ? 74 : 94) {
                case 74:
                    {
                        int filler = 3 * 2;
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        mobileProtectorRootPolicyMap = new int[MobileProtector.RootPolicy.values().length];
        try {
            mobileProtectorRootPolicyMap[MobileProtector.RootPolicy.FAIL
                    .ordinal()] = 1;
            int counter = lastResult;
            int inverted = counter ^ ~75;
            // The xor-plus-doubled-and form is addition, 103 + 75 = 178, so nextSeed becomes 50
            // and the even result takes the default branch.
            int result = (~(counter & 0x4b) & (counter | 0x4b)) + ((counter & 0x4b) << 1);
            nextSeed = result % 128;
            switch (result % 2 != 0 ? 97 : 52) {
                case 97:
                    {
                        // This branch needs an odd result. It computes negated = -(~2) = 3,
                        // partial = 2 + 3 = 5 and then 5 - 1 = 4.
                        int two = -(-2);
                        int negated = -(two & ~-1 | ~0 & ~two);
                        int partial = ((2 | negated) << 1) - (2 ^ negated);
                        int minusOne = -1;
                        int filler = ((partial | minusOne) << 1) - (partial ^ minusOne);
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        try {
            mobileProtectorRootPolicyMap[MobileProtector.RootPolicy.IGNORE
                    .ordinal()] = 2;
            // Reads nextSeed 50: low = 50 & 101 = 32 and mixed = 50 | 101 = 119, which sum to 151.
            // lastResult becomes 23, and the odd result gives key 31, the default branch.
            int counter = nextSeed;
            int inverted = counter ^ ~101;
            int low = counter & 0x65;
            int mixed = counter ^ 0x65 | counter & 0x65;
            int result = (low ^ mixed) + ((low & mixed) << 1);
            lastResult = result % 128;
            switch (result % 2 == 0 ? 17 : 31) {
                case 17:
                    {
                        int filler = 5 >> 5;
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        try {
            mobileProtectorRootPolicyMap[MobileProtector.RootPolicy.REMOVE_ALL_TOKENS
                    .ordinal()] = 3;
            int counter = nextSeed;
            // mixed is 50 xor 45 = 31 and -negCarry is 2*(50 & 45) = 64, so result is 95 and
            // lastResult becomes 95. The odd result selects case 7.
            int mixed = ~(counter & 0x2d) & (counter | 0x2d);
            int negCarry = -((counter & 0x2d) << 1);
            int result = (mixed ^ -negCarry) + ((mixed & -negCarry) << 1);
            lastResult = result % 128;
            switch (result % 2 == 0 ? 57 : 7) {
                case 7:
                    {
                        int filler = 2 % 2;
                        break;
                    }
                default:
                    {
                        int filler = ((2 | 2) << 1) - ~-(~(2 & 2) & (2 | 2)) - 1;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        try {
            // REMOVE_TOKEN has no counter step, so the next block still reads lastResult 95.
            mobileProtectorRootPolicyMap[MobileProtector.RootPolicy.REMOVE_TOKEN
                    .ordinal()] = 4;
        } catch (NoSuchFieldError ex) {
        }
        mobileFingerprintSourceTypeMap = new int[MobileFingerprintSource.Type.values().length];
        try {
            mobileFingerprintSourceTypeMap[MobileFingerprintSource.Type.SOFT
                    .ordinal()] = 1;
            int counter = lastResult;
            // operand works out to ~103, which is -104, so sum = 95 + 104 = 199. The
            // (sum|-1)/(sum^-1) form yields sum - 1 = 198, so nextSeed becomes 70.
            int operand = ~(0x67 & ~0) & (0x67 | 0xffffffff);
            int sum = (counter ^ -operand) + ((counter & -operand) << 1);
            int minusOne = -1;
            int result = ((sum | minusOne) << 1) - (sum ^ minusOne);
            nextSeed = result % 128;
            switch (result % 2 != 0 ? 1 : 0) {
                case 1:
                    {
                        // Reached only for an odd result: low is 2 & 4 = 0 and -negMixed is 2 | 4
                        // = 6, so the sum is 6.
                        int base = -4;
                        int negBase = -base;
                        int inverted = 2 ^ ~negBase;
                        int low = 2 & negBase;
                        int addend = -base;
                        int negMixed = -(2 ^ addend | 2 & addend);
                        int filler = (low ^ -negMixed) + ((low & -negMixed) << 1);
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        try {
            mobileFingerprintSourceTypeMap[MobileFingerprintSource.Type.HARDWARE_KEY
                    .ordinal()] = 2;
            // 95 + 9 = 104, so nextSeed becomes 104. The next six blocks all read this value.
            int result = lastResult + 9;
            nextSeed = result % 128;
            switch (result % 2 != 0 ? 80 : 89) {
                case 80:
                    {
                        int filler = 2 / 2;
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        oathMobileProtectorTimeStepTypeMap = new int[OathMobileProtector.TimeStepType
                .values().length];
        try {
            oathMobileProtectorTimeStepTypeMap[OathMobileProtector.TimeStepType.NONE
                    .ordinal()] = 1;
            int counter = nextSeed;
            int key = -(-107);
            // operand = -(~107) = 108, so sum = 104 + 108 = 212, and the last step subtracts one
            // to give 211. lastResult becomes 83, and the odd result selects case 70.
            int operand = -(key & ~-1 | ~0 & ~key);
            int sum = (counter & operand) + (counter | operand);
            int result = ((sum | -1) << 1) - (sum ^ -1);
            lastResult = result % 128;
            switch (result % 2 == 0 ? 59 : 70) {
                case 70:
                    {
                        int filler = 2 % 2;
                        break;
                    }
                default:
                    {
                        int filler = 3 >>> 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        try {
            oathMobileProtectorTimeStepTypeMap[OathMobileProtector.TimeStepType.SECONDS
                    .ordinal()] = 2;
            int counter = nextSeed;
            int inverted = counter ^ ~27;
            int low = counter & 0x1b;
            int mixed = counter ^ 0x1b | counter & 0x1b;
            // By the addition identity, (104 & 27) + (104 | 27) = 131, so lastResult becomes 3 and
            // replaces the 83 unread.
            int result = ((low | mixed) << 1) - (low ^ mixed);
            lastResult = result % 128;
            if (result % 2 == 0) {}
            int filler = 2 % 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            oathMobileProtectorTimeStepTypeMap[OathMobileProtector.TimeStepType.MINUTES
                    .ordinal()] = 3;
            int counter = nextSeed;
            int key = -103;
            int operand = -key;
            int inverted = counter ^ ~operand;
            // The -~-(-2x) - 1 tail adds 2*(c & 103), so result = (104 ^ 103) + 2*(104 & 103) = 15
            // + 192 = 207. lastResult becomes 79.
            int result = (counter ^ -key) - ~-(-((counter & operand) << 1)) - 1;
            lastResult = result % 128;
            if (result % 2 == 0) {}
            int filler = 2 % 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            oathMobileProtectorTimeStepTypeMap[OathMobileProtector.TimeStepType.HOURS
                    .ordinal()] = 4;
            int counter = nextSeed;
            int key = -107;
            int mixed = counter ^ -key;
            int operand = -key;
            int inverted = counter ^ ~operand;
            int carry = (counter & operand) << 1;
            // mixed plus carry is 104 + 107 = 211, so lastResult is 83 again. 211 is odd, so the
            // key is 70 and the default branch runs.
            int result = (mixed ^ carry) + ((mixed & carry) << 1);
            lastResult = result % 128;
            switch (result % 2 == 0 ? 98 : 70) {
                case 98:
                    {
                        int filler = 5 * 4;
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        oathMobileProtectorHashAlgorithmMap = new int[OathMobileProtector.HashAlgorithm.values().length];
        try {
            oathMobileProtectorHashAlgorithmMap[OathMobileProtector.HashAlgorithm.SHA1
                    .ordinal()] = 1;
            int counter = nextSeed;
            int inverted = counter ^ ~23;
            // (104 & 23) + (104 | 23) = 127, so lastResult becomes 127, and the odd result selects
            // case 45.
            int result = (counter & 0x17) + (counter ^ 0x17 | counter & 0x17);
            lastResult = result % 128;
            switch (result % 2 == 0 ? 51 : 45) {
                case 45:
                    {
                        int filler = 2 % 2;
                        break;
                    }
                default:
                    {
                        int filler = 2 * 3;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        try {
            oathMobileProtectorHashAlgorithmMap[OathMobileProtector.HashAlgorithm.SHA256
                    .ordinal()] = 2;
            int counter = nextSeed;
            int key = -(-23);
            // operand is ~23 = -24, so sum = 104 + 24 = 128. (sum & -1) + (sum | -1) = 127, so
            // lastResult stays 127.
            int operand = ~(key & ~0) & (key | 0xffffffff);
            int sum = ((counter | -operand) << 1) - (counter ^ -operand);
            int minusOne = -1;
            int result = (sum & minusOne) + (sum | minusOne);
            lastResult = result % 128;
            if (result % 2 == 0) {}
            int filler = 2 % 2;
        } catch (NoSuchFieldError ex) {
        }
        try {
            oathMobileProtectorHashAlgorithmMap[OathMobileProtector.HashAlgorithm.SHA512
                    .ordinal()] = 3;
            int counter = lastResult;
            int key = -123;
            int operand = -key;
            int inverted = counter ^ ~operand;
            int low = counter & operand;
            // Reads lastResult 127: low = 127 & 123 = 123 and -negMixed = 127 | 123 = 127, for a
            // total of 250. nextSeed becomes 122, and the even result takes the default branch.
            int negMixed = -(counter | -key);
            int result = (low ^ -negMixed) + ((low & -negMixed) << 1);
            nextSeed = result % 128;
            switch (result % 2 != 0 ? 93 : 81) {
                case 93:
                    {
                        int filler = 4 >> 2;
                        break;
                    }
                default:
                    {
                        int filler = 2 % 2;
                        break;
                    }
            }
        } catch (NoSuchFieldError ex) {
        }
        // After every table is filled, one last step reads nextSeed 122. It computes 122 + 51 =
        // 173 through the same xor-and-carry addition, leaving lastResult at 45.
        int counter = nextSeed;
        int result = (~(counter & 0x33) & (counter | 0x33)) + ((counter & 0x33) << 1);
        lastResult = result % 128;
        if (result % 2 == 0) {}
    }

}
