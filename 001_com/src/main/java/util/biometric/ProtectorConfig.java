/*
 * Collects the settings for creating a protector of one OTP type. The type is fixed at
 * construction. Each OTP family's settings start at its library DEFAULT constant and stay there
 * until its setter replaces it. TLS configuration, parameters and fingerprint source are null
 * until set. The fingerprint source is converted on the way in, so callers hand over a
 * MobileFingerprintSource and read back a DeviceFingerprintSource.
 */
package util.biometric;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.DcvvSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.HotpSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OcraSettings;
import com.welrotec.idp.mobile.fasttrack.protector.oath.TotpSettings;

import java.util.Map;

import util.fasttrack.bridge.FastTrackMapper;

public class ProtectorConfig {

    /**
     * Only the constructor assigns this, since no setter exists, so the type cannot change after
     * creation.
     */
    private MobileProtector.OtpType otpType;

    private DeviceFingerprintSource fingerprintSource;

    /**
     * No setter writes this field, so isEnabled() returns true for every instance.
     */
    private boolean enabled = true;

    /**
     * The DEFAULT constants here and below are what a caller gets unless it sets its own; setters
     * do not check for null, so passing null replaces the default with null.
     */
    private TotpSettings totpSettings = TotpSettings.DEFAULT;

    private HotpSettings hotpSettings = HotpSettings.DEFAULT;

    private OcraSettings ocraSettings = OcraSettings.DEFAULT;

    private DcvvSettings dcvvSettings = DcvvSettings.DEFAULT;

    private CapSettings capSettings = CapSettings.DEFAULT;

    /**
     * Stays null unless setTlsConfiguration is called; readers must allow for that.
     */
    private MobileTlsConfiguration tlsConfiguration;

    /**
     * The map reference is stored as passed, so later changes the caller makes to that map show
     * through getParameters().
     */
    private Map<String, String> parameters;

    public ProtectorConfig(MobileProtector.OtpType otpType) {
        this.otpType = otpType;
    }

    public void setTotpSettings(TotpSettings totpSettings) {
        this.totpSettings = totpSettings;
    }

    public void setHotpSettings(HotpSettings hotpSettings) {
        this.hotpSettings = hotpSettings;
    }

    public void setOcraSettings(OcraSettings ocraSettings) {
        this.ocraSettings = ocraSettings;
    }

    public void setDcvvSettings(DcvvSettings dcvvSettings) {
        this.dcvvSettings = dcvvSettings;
    }

    public void setCapSettings(CapSettings capSettings) {
        this.capSettings = capSettings;
    }

    public void setTlsConfiguration(MobileTlsConfiguration tlsConfiguration) {
        this.tlsConfiguration = tlsConfiguration;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setFingerprintSource(MobileFingerprintSource fingerprintSource) {
        // Stores the mapped device-level source rather than the argument, so
        // getFingerprintSource() returns the FastTrackMapper result, not the object passed in.
        this.fingerprintSource = FastTrackMapper.toFingerprintSource(fingerprintSource);
    }

    public MobileProtector.OtpType getOtpType() {
        return otpType;
    }

    public DeviceFingerprintSource getFingerprintSource() {
        return fingerprintSource;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public TotpSettings getTotpSettings() {
        return totpSettings;
    }

    public HotpSettings getHotpSettings() {
        return hotpSettings;
    }

    public OcraSettings getOcraSettings() {
        return ocraSettings;
    }

    public DcvvSettings getDcvvSettings() {
        return dcvvSettings;
    }

    public CapSettings getCapSettings() {
        return capSettings;
    }

    public MobileTlsConfiguration getTlsConfiguration() {
        return tlsConfiguration;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
