/*
 * Drives the static FastTrackMapper conversions one at a time with literal inputs and checks the
 * resulting core objects field by field. For the enum conversions the loops compare constant
 * names. So every constant of the FastTrack enums must have a core constant of the same name for
 * these loops to pass. Null inputs are checked to come back as null.
 */
package util.fasttrack.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.EnumSet;
import org.junit.Test;

/**
 * The FastTrack settings as the core and the protectors receive them (device binding and TLS;
 * the OATH settings and protector policies): each FastTrack value must reach the value of the same name.
 */
public class FastTrackMapperTest {

    @Test
    public void tlsSettingsKeepTimeoutCertificatesAndPermits() {
        // values() passes every permit, so the EnumSet comparison below requires each permit to
        // reach its core counterpart.
        MobileTlsConfiguration.Permit[] all = MobileTlsConfiguration.Permit.values();
        TlsConfiguration tls = FastTrackMapper.toTlsConfiguration(new MobileTlsConfiguration(5000, all));
        assertEquals(5000, tls.getTimeout());
        // The constructor without certificates gives null certificates in the result, not an empty
        // array.
        assertNull(tls.getCertificates());
        assertEquals(EnumSet.allOf(TlsConfiguration.Permit.class), EnumSet.copyOf(Arrays.asList(tls.getPermits())));

        // An empty array still counts as pinned certificates: it comes back with equal content and
        // selects the certificates path.
        X509Certificate[] pinned = new X509Certificate[0];
        tls = FastTrackMapper.toTlsConfiguration(new MobileTlsConfiguration(7000, pinned,
                MobileTlsConfiguration.Permit.HOSTNAME_MISMATCH));
        assertEquals(7000, tls.getTimeout());
        assertArrayEquals(pinned, tls.getCertificates());
        assertArrayEquals(new TlsConfiguration.Permit[]{TlsConfiguration.Permit.HOSTNAME_MISMATCH}, tls.getPermits());

        // no timeout of its own: pinned certificates keep the default timeout, nothing else maps to nothing
        tls = FastTrackMapper.toTlsConfiguration(new MobileTlsConfiguration(0, pinned));
        assertEquals(TlsConfiguration.DEFAULT_TIMEOUT, tls.getTimeout());
        assertEquals(0, tls.getPermits().length);
        // Null comes back both for a configuration holding only a zero timeout and for a null
        // configuration, so callers must expect a null TlsConfiguration.
        assertNull(FastTrackMapper.toTlsConfiguration(new MobileTlsConfiguration(0)));
        assertNull(FastTrackMapper.toTlsConfiguration(null));

        // the default FastTrack settings reach the core with the default timeout and no permits
        tls = FastTrackMapper.toTlsConfiguration(new MobileTlsConfiguration());
        assertEquals(TlsConfiguration.DEFAULT_TIMEOUT, tls.getTimeout());
        assertEquals(0, tls.getPermits().length);
    }

    @Test
    public void fingerprintSourceKeepsSourcesAndCustomData() {
        // Custom data is compared by content; assertArrayEquals does not check whether the same
        // array is kept.
        byte[] custom = {1, 2, 3};
        DeviceFingerprintSource source = FastTrackMapper.toFingerprintSource(new MobileFingerprintSource(custom,
                MobileFingerprintSource.Type.SOFT, MobileFingerprintSource.Type.HARDWARE_KEY));
        assertTrue(source.isActive(DeviceFingerprintSource.Type.SOFT));
        assertTrue(source.isActive(DeviceFingerprintSource.Type.HARDWARE_KEY));
        // Only the types passed in are active; SERVICE was not listed.
        assertFalse(source.isActive(DeviceFingerprintSource.Type.SERVICE));
        assertArrayEquals(custom, source.getCustomData());

        // DEFAULT maps to SOFT alone, with no custom data.
        source = FastTrackMapper.toFingerprintSource(MobileFingerprintSource.DEFAULT);
        assertTrue(source.isActive(DeviceFingerprintSource.Type.SOFT));
        assertFalse(source.isActive(DeviceFingerprintSource.Type.HARDWARE_KEY));
        assertNull(source.getCustomData());
        assertSame(null, FastTrackMapper.toFingerprintSource(null));
    }


    @Test
    public void mapsOathSettings() {
        for (OathMobileProtector.HashAlgorithm algorithm : OathMobileProtector.HashAlgorithm.values()) {
            // The loop covers every FastTrack hash algorithm, so each must map to a core constant
            // of the same name.
            assertEquals(algorithm.name(), FastTrackMapper.toHashAlgorithm(algorithm).name());
        }
        for (OathMobileProtector.TimeStepType type : OathMobileProtector.TimeStepType.values()) {
            assertEquals(type.name(), FastTrackMapper.toTimestepType(type).name());
        }
        assertNull(FastTrackMapper.toHashAlgorithm(null));
        // findHashAlgorithm turns an ordinal back into a constant; here SHA256's own ordinal gives
        // SHA256 again.
        assertEquals(SoftOathSettings.OathHashAlgorithm.SHA256,
                FastTrackMapper.findHashAlgorithm(SoftOathSettings.OathHashAlgorithm.SHA256.ordinal()));
    }

    @Test
    public void mapsProtectorPolicies() {
        for (MobileProtector.RootPolicy policy : MobileProtector.RootPolicy.values()) {
            OtpConfiguration.TokenRootPolicy mapped = FastTrackMapper.toTokenRootPolicy(policy);
            // Root policies are matched by name over every FastTrack constant.
            assertEquals(policy.name(), mapped.name());
        }
        // The protocol versions are checked one by one, V3 to V3 and V5 to V5; no other constants
        // are covered.
        assertEquals(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3,
                FastTrackMapper.toProvisioningProtocol(MobileProtector.ProvisioningProtocol.PROTOCOL_V3));
        assertEquals(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5,
                FastTrackMapper.toProvisioningProtocol(MobileProtector.ProvisioningProtocol.PROTOCOL_V5));
    }
}
