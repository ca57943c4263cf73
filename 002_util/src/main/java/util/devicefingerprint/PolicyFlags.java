/*
 * Packs a device-fingerprint token policy into one flag byte, and rebuilds a policy from such a
 * byte plus a data array. encodePolicy reads five inputs: the fail-if-invalid setting, the
 * source's enabled state, its active SERVICE, SOFT and HARDWARE_KEY types, and whether custom data
 * exists. decodePolicy maps bits 7, 0, 1, 2 and 4 back into a new EnabledFingerprintSource. Both
 * methods read and advance the two static counters, so the branches a call takes depend on every
 * earlier call to either method.
 */
package util.devicefingerprint;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;

import java.util.ArrayList;
import java.util.List;

import util.idp.core.SecureIdpCore;

public final class PolicyFlags {

    // Branch-selection counters.
    private static int lastResult = 0;
    /**
     * Starting at 1, the first encodePolicy call gets next = 56, which is even, so the flag byte
     * starts at 0.
     */
    private static int counter = 1;

    // Bit 7: fail if invalid, bit 0: enabled, bit 1: service, bit 2: soft,
    // bit 3: custom data, bit 4: hardware key.
    public static byte encodePolicy(DeviceFingerprintTokenPolicy policy) {
        int next = counter + 55;
        lastResult = next % 128;
        DeviceFingerprintSource source;
        byte flags;
        // The parity of next only chooses the starting flag value; both branches read the same
        // source.
        if (next % 2 == 0) {
            source = policy.getDeviceFingerprintSource();
            flags = 0;
        } else {
            source = policy.getDeviceFingerprintSource();
            flags = 1;
        }
        if (policy.isFailIfInvalid()) {
            next = lastResult + 63;
            counter = next % 128;
            // With lastResult at 56 from the first call, next is 119, which is odd, so bit 7 is
            // set; an even value masks the byte down to bits 3 and 4 instead.
            if (next % 2 == 0) {
                flags &= 0x18;
            } else {
                flags = (byte) (flags | 0x80);
            }
        }
        // A source of any other type counts as enabled only while SecureIdpCore reports debug
        // mode; an EnabledFingerprintSource uses its own isEnabled result.
        if (!(source instanceof EnabledFingerprintSource)) {
            lastResult = (counter + 53) % 128;
            if (SecureIdpCore.isDebugMode()) {
                lastResult = (counter + 9) % 128;
                flags = (byte) (flags | 1);
                lastResult = (counter + 93) % 128;
            }
        } else if (((EnabledFingerprintSource) source).isEnabled()) {
            lastResult = (counter + 121) % 128;
            flags = (byte) (flags | 1);
            lastResult = (counter + 103) % 128;
        }
        if (source.isActive(DeviceFingerprintSource.Type.SERVICE)) {
            counter = (lastResult + 97) % 128;
            flags = (byte) (flags | 2);
            counter = (lastResult + 65) % 128;
        }
        if (source.isActive(DeviceFingerprintSource.Type.SOFT)) {
            lastResult = (counter + 117) % 128;
            flags = (byte) (flags | 4);
            counter = (lastResult + 111) % 128;
        }
        if (source.getCustomData() != null) {
            next = lastResult + 101;
            counter = next % 128;
            // Odd next sets bit 3; even next masks the byte to bits 0, 4 and 5, which clears any
            // fail-if-invalid, service or soft bits set above.
            if (next % 2 == 0) {
                flags &= 0x31;
            } else {
                flags |= 8;
            }
        }
        if (source.isActive(DeviceFingerprintSource.Type.HARDWARE_KEY)) {
            next = counter + 119;
            lastResult = next % 128;
            // The parity of next picks which mask is ORed in; the even branch sets only bit 4.
            if (next % 2 != 0) {
                flags = (byte) (flags | 0x5a);
            } else {
                flags = (byte) (flags | 0x10);
            }
        }
        lastResult = (counter + 71) % 128;
        return flags;
    }

    public static DeviceFingerprintTokenPolicy decodePolicy(byte[] bytes, byte authenticationByte) {
        boolean sourceEnabled = false;
        List<DeviceFingerprintSource.Type> sources = new ArrayList<DeviceFingerprintSource.Type>();
        boolean failIfInvalid;
        // The byte is sign-extended to int, so masking with ~0x7f leaves -128 exactly when bit 7
        // is set; for example 0x81 gives -128 and 0x01 gives 0.
        if ((authenticationByte & ~0x7f) == -128) {
            counter = (lastResult + 51) % 128;
            failIfInvalid = true;
            counter = (lastResult + 113) % 128;
        } else {
            failIfInvalid = false;
            lastResult = (counter + 37) % 128;
        }
        if ((authenticationByte & 1) == 1) {
            lastResult = (counter + 57) % 128;
            sourceEnabled = true;
            lastResult = (counter + 105) % 128;
        }
        if ((authenticationByte & 2) == 2) {
            int next = counter + 95;
            lastResult = next % 128;
            if (next % 2 != 0) {
                sources.add(DeviceFingerprintSource.Type.SERVICE);
                ((PolicyFlags) null).superHashCode();
            } else {
                sources.add(DeviceFingerprintSource.Type.SERVICE);
            }
        }
        if ((authenticationByte & 4) == 4) {
            lastResult = (counter + 69) % 128;
            sources.add(DeviceFingerprintSource.Type.SOFT);
            lastResult = (counter + 27) % 128;
        }
        // Bit 3, the custom-data flag written by encodePolicy, is not read here; the bytes
        // argument is handed straight to the EnabledFingerprintSource constructor.
        if ((authenticationByte & 0x10) == 16) {
            counter = (lastResult + 19) % 128;
            sources.add(DeviceFingerprintSource.Type.HARDWARE_KEY);
            counter = (lastResult + 85) % 128;
        }
        DeviceFingerprintTokenPolicy policy = new DeviceFingerprintTokenPolicy(failIfInvalid,
                new EnabledFingerprintSource(sourceEnabled, bytes,
                        sources.toArray(new DeviceFingerprintSource.Type[0])));
        counter = (lastResult + 77) % 128;
        return policy;
    }

    /**
     * Returns the hash computed by Object through super, skipping any override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
