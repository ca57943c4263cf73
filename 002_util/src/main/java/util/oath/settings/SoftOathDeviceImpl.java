/*
 * Produces a dynamic code value by generating a TOTP and keeping its trailing digits. On first use
 * getDcv builds one SoftOathDevice from the stored settings and reuses it after that.
 * getLastDcvLifespan reports that device's last OTP lifespan, or Integer.MAX_VALUE before any code
 * has been made.
 */
package util.oath.settings;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.oath.DcvOathDevice;
import com.welrotec.idp.mobile.otp.oath.OathDevice;

import util.device.probe.CodecUtil;
import util.device.probe.SecureStringImpl;
import util.device.probe.UtcClock;

import java.util.Arrays;

public class SoftOathDeviceImpl implements DcvOathDevice  {

    private DeviceStorage storage;
    private DcvOathSettings settings;
    private UtcClock provider;
    /**
     * Null until the first getDcv call, which creates it once for all later calls.
     */
    private OathDevice device;
    
    public SoftOathDeviceImpl(final DeviceStorage storage, final DcvOathSettings deviceSettings, final UtcClock utcClock) throws IdpStorageException,
            PasswordManagerException, DeviceFingerprintException {
        // Only storage and deviceSettings are null-checked; utcClock is stored and passed on as
        // given.
        CodecUtil.requireAllNonNull(storage);
        CodecUtil.requireAllNonNull(deviceSettings);
        this.storage = storage;
        this.settings = deviceSettings;
        this.provider = utcClock;
    }

    @Override
    public SecureString getDcv(final AuthInput authInput) throws IdpException {
        SecureStringImpl secureString = null; 
        int dcvLength = settings.getDcvLength();
        if (device == null) {
            device = new SoftOathDevice(this.storage, buildTotpConfig(this.settings), this.provider);
        }
        final SecureString tmp = device.getTotp(authInput);
        if (tmp != null) {
            // A TOTP shorter than dcvLength gives a null result. For example, TOTP 123456 with
            // dcvLength 4 copies from index 2 and yields 3456.
            if (tmp.length() >= dcvLength) {
                byte[] data = tmp.toByteArray();
                byte[] data2 = new byte[dcvLength];
                Arrays.fill(data2, (byte) 0x30);
                int len = tmp.length();
                // keep the last dcvLength digits of the TOTP
                System.arraycopy(data, len - dcvLength, data2, 0, dcvLength);
                secureString = new SecureStringImpl(data2, true);
                // The full TOTP bytes are scrambled only after the trailing digits have been
                // copied out.
                CodecUtil.scrambleBytes(data);
            }
        }
        if (tmp != null) {
            // The TOTP is wiped whether or not a code was produced.
            tmp.wipe();
        }
        return secureString;
    }
    
    @Override
    public int getLastDcvLifespan() {
        // Integer.MAX_VALUE is returned until getDcv has created the device.
        int ret = Integer.MAX_VALUE;
        if (this.device != null) {
            ret = this.device.getLastOtpLifespan();
        }
        return ret;
    }
    
    private SoftOathSettingsImpl buildTotpConfig(final DcvOathSettings settings) {
        SoftOathSettingsImpl tmp = new SoftOathSettingsImpl();
        // The TOTP length is fixed at 6 rather than read from settings; the other four values are
        // copied over from the matching Dcv settings.
        tmp.setTotpLength(6);
        tmp.setTotpHashAlgorithm(settings.getDcvHashAlgorithm());
        tmp.setTotpStartTime(settings.getDcvStartTime());
        tmp.setTotpTimestepSize(settings.getDcvTimeStepSize());
        tmp.setTotpTimestepType(settings.getDcvTimeStepType());
        return tmp;
    }
}
