/*
 * Holds the settings of an OobConfiguration subclass: a root policy, a TLS configuration and a
 * device fingerprint source, all given at construction and returned by three getters. Each getter
 * derives the shared static counter opIndex from opState, which nothing in this class changes
 * after the static initializer sets it to 0. The resulting parity only picks a branch, and the
 * stored field is returned either way. getFingerprintSource also makes a reflective call with a
 * name from decodeString on one path, and sends any failure through rethrow.
 */
package util.oob;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.oob.OobConfiguration;

public class OobConfigurationImpl extends OobConfiguration {
    /**
     * This and the next two initializers are replaced by the constructor, which assigns all three
     * fields.
     */
    private OobRootPolicy rootPolicy = OobRootPolicy.IGNORE;
    private DeviceFingerprintSource fingerprintSource = DeviceFingerprintSource.DEFAULT;
    private TlsConfiguration tlsConfiguration = new TlsConfiguration();
    private static int opState;
    private static int opIndex;
    private static byte[] stringBytes;
    private static int stringSeed;

    static {
        initTables();
        opState = 0;
        opIndex = 1;
    }

    /**
     * Stores all three arguments as given, null included, without checking them.
     */
    public OobConfigurationImpl(OobRootPolicy rootPolicy, TlsConfiguration tlsConfiguration, DeviceFingerprintSource fingerprintSource) {
        this.rootPolicy = rootPolicy;
        this.tlsConfiguration = tlsConfiguration;
        this.fingerprintSource = fingerprintSource;
    }

    public OobRootPolicy getRootPolicy() {
        int unused = 2 % 2;
        int state = opState;
        int mixed = state ^ ~9;
        // (state ^ 9) - ~c - 1 equals (state ^ 9) + c, which is state + 9. With opState at 0, next
        // is 9, which is odd, so the default path of case 62 is taken.
        int next = (state ^ 9) - ~((state & 9) << 1) - 1;
        opIndex = next % 128;
        OobRootPolicy policy;
        // Both paths read the same field; the counter only selects the path
        switch (next % 2 == 0 ? 83 : 62) {
            case 83:
                policy = rootPolicy;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable e) {
                    throw e;
                }
            default:
                policy = rootPolicy;
                break;
        }
        return policy;
    }

    public DeviceFingerprintSource getFingerprintSource() {
        try {
            int unused = 2 % 2;
            // Subtracting ~49 and then 1 adds 50, so next is 50 when opState is 0, which is even
            // and selects case 0.
            int next = opState - ~49 - 1;
            opIndex = next % 128;
            DeviceFingerprintSource source;
            switch (next % 2 == 0 ? 0 : 1) {
                case 0:
                    source = fingerprintSource;
                    try {
                        try {
                            Class type = Object.class;
                            byte first = (byte) 0;
                            byte second = (byte) (first - 1);
                            ((Integer) type.getMethod(decodeString(first, second, (byte) (second + 1)), null).invoke(null, null)).intValue();
                            break;
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                    } catch (Throwable e) {
                        throw e;
                    }
                default:
                    source = fingerprintSource;
                    break;
            }
            return source;
        } catch (Throwable thrown) {
            // Lets checked failures from the reflective call leave the getter undeclared.
            throw rethrow(thrown);
        }
    }

    public TlsConfiguration getTlsConfiguration() {
        int unused = 2 % 2;
        int state = opState;
        int xorPart = state ^ 0x73;
        int mixed = state ^ ~115;
        int carry = (state & 0x73) << 1;
        // (x & c) + (x | c) equals x + c, so next is opState + 115.
        int next = (xorPart & carry) + (xorPart | carry);
        opIndex = next % 128;
        if (next % 2 == 0) {}
        TlsConfiguration configuration = tlsConfiguration;
        int current = opState;
        int negated = -65;
        // 2 * (current | 65) - (current ^ 65) is current + 65. Neither parity check does anything,
        // so the stored configuration is returned.
        int step = ((current | -negated) << 1) - (current ^ -negated);
        opIndex = step % 128;
        if (step % 2 == 0) {}
        return configuration;
    }

    // Builds a string from the encoded byte table
    private static String decodeString(byte lengthSeed, int offset, int charSeed) {
        // The output holds 3 * lengthSeed + 8 bytes, and the first byte is 2 * charSeed + 104. The
        // table offset starts at offset + 4 and is incremented before each read, and each later
        // byte is the previous byte plus the entry plus 3. The call at 373 gets 8 bytes, with the
        // first read at index 4.
        int value = 2 * charSeed;
        value += 104;
        int count = 3 * lengthSeed;
        count += 8;
        byte[] table = stringBytes;
        int pos = 0;
        offset += 4;
        byte[] out = new byte[count];
        count--;
        int previous = 0;
        int delta = 0;
        int emit;
        // With no table, the loop starts in its compute step, seeding previous with count and
        // delta with value.
        if (table == null) {
            previous = count;
            delta = value;
            emit = 0;
        } else {
            emit = 1;
        }
        while (true) {
            if (emit != 0) {
                out[pos] = (byte) value;
                int written = pos;
                offset++;
                pos++;
                // The old position is compared, so the method returns after the last slot, count,
                // is written.
                if (written == count) {
                    return new String(out, 0);
                }
                previous = value;
                delta = table[offset];
                emit = 0;
                continue;
            }
            value = previous + delta + 3;
            emit = 1;
        }
    }

    /**
     * Run from the static initializer before opState is set to 0.
     */
    private static void initTables() {
        stringBytes = new byte[]{};
        stringSeed = 254;
    }

    /**
     * The generic cast lets checked throwables escape without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
