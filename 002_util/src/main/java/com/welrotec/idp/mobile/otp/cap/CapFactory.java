/*
 * Builds CAP and GPF dynamic signature devices from a soft CAP token and a settings object, and
 * creates fresh settings objects. The public token and settings interfaces are cast to concrete
 * util classes, so callers must pass objects that really are those classes, such as settings made
 * by the create methods here.
 */
package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;
import com.welrotec.idp.mobile.otp.gpfds.GpfDsDevice;
import com.welrotec.idp.mobile.otp.gpfds.soft.SoftGpfDsSettings;

import util.cap.device.BaseSettings;
import util.cap.device.DeviceContext;
import util.cap.device.SoftCapDevice;
import util.device.probe.CodecUtil;
import util.dsdevice.DsSigningDevice;
import util.dsdevice.SoftSettings;

/**
 * Creates the devices that compute on a CAP token, and their settings.
 */
public class CapFactory {

    /**
     * Package-private, so only code in this package can create the factory.
     */
    CapFactory() {
    }

    /**
     * @param token    the soft CAP token.
     * @param settings the CAP settings.
     * @return the CAP device of the token.
     * @throws IdpException if the device could not be created.
     */
    public CapDevice createSoftCapDevice(SoftCapToken token, SoftCapSettings settings) throws IdpException {
        CodecUtil.requireAllNonNull(token, settings);
        // Either cast throws ClassCastException if the token is not a DeviceContext or the
        // settings are not a BaseSettings.
        return new SoftCapDevice((DeviceContext) token, (BaseSettings) settings);
    }

    /**
     * @return new CAP settings, with empty data and zero flags.
     */
    public SoftCapSettings createSoftCapSettings() {
        return new BaseSettings();
    }

    /**
     * @param token    the soft CAP token.
     * @param settings the GPF dynamic signature settings.
     * @return the GPF dynamic signature device of the token.
     * @throws IdpException if the device could not be created.
     */
    public GpfDsDevice createSoftGpfDsDevice(SoftCapToken token, SoftGpfDsSettings settings) throws IdpException {
        CodecUtil.requireAllNonNull(token, settings);
        // The settings must be a SoftSettings, which is what createSoftGpfDsSettings returns.
        return new DsSigningDevice((DeviceContext) token, (SoftSettings) settings);
    }

    /**
     * @return new GPF dynamic signature settings.
     */
    public SoftGpfDsSettings createSoftGpfDsSettings() {
        return new SoftSettings();
    }
}
