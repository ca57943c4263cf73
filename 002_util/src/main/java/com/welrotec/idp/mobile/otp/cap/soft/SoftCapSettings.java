package com.welrotec.idp.mobile.otp.cap.soft;

import com.welrotec.idp.mobile.otp.cap.CapSettings;

public interface SoftCapSettings extends CapSettings {
    /**
     * The Mac padding for the cryptogram.
     *
     * @param macPadding The padding to use for computing of the
     *                   MAC.
     */
    void setMacPadding(byte[] macPadding);

    /**
     * @param cdol The Card Risk Management Data Object List.
     */
    void setCdol(byte[] cdol);

    /**
     * @param IPB Optional IPB data.
     */
    void setIpb(byte[] IPB);

    /**
     * @param iaf Optional IAF data.
     */
    void setIaf(byte iaf);

    /**
     * @param iad Optional IAD data.
     */
    void setIad(byte[] iad);

    /**
     * @param cid Optional CID data.
     */
    void setCid(byte cid);
}
