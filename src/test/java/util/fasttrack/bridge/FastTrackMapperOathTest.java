package util.fasttrack.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import org.junit.Test;

/**
 * The OATH protector turns the FastTrack settings into the settings of the OATH device and of
 * the provisioning with these mappings (SoftOathTokenDevice, OathProtectorImpl): each FastTrack
 * value must reach the value of the same name.
 */
public class FastTrackMapperOathTest {

    @Test
    public void mapsOathSettings() {
        for (OathMobileProtector.HashAlgorithm algorithm : OathMobileProtector.HashAlgorithm.values()) {
            assertEquals(algorithm.name(), FastTrackMapper.toHashAlgorithm(algorithm).name());
        }
        for (OathMobileProtector.TimeStepType type : OathMobileProtector.TimeStepType.values()) {
            assertEquals(type.name(), FastTrackMapper.toTimestepType(type).name());
        }
        assertNull(FastTrackMapper.toHashAlgorithm(null));
        assertEquals(SoftOathSettings.OathHashAlgorithm.SHA256,
                FastTrackMapper.findHashAlgorithm(SoftOathSettings.OathHashAlgorithm.SHA256.ordinal()));
    }

    @Test
    public void mapsProtectorPolicies() {
        for (MobileProtector.RootPolicy policy : MobileProtector.RootPolicy.values()) {
            OtpConfiguration.TokenRootPolicy mapped = FastTrackMapper.toTokenRootPolicy(policy);
            assertEquals(policy.name(), mapped.name());
        }
        assertEquals(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3,
                FastTrackMapper.toProvisioningProtocol(MobileProtector.ProvisioningProtocol.PROTOCOL_V3));
        assertEquals(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5,
                FastTrackMapper.toProvisioningProtocol(MobileProtector.ProvisioningProtocol.PROTOCOL_V5));
    }
}
