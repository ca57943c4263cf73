package com.welrotec.idp.mobile.otp.gpfds.soft;

import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;

/**
 * Settings of a soft GPF dynamic signature device: the CAP settings of its token and the minimum
 * OTP length.
 */
public interface SoftGpfDsSettings extends SoftCapSettings {

    /**
     * @param length the minimum OTP length.
     */
    void setMinimumOtpLength(int length);
}
