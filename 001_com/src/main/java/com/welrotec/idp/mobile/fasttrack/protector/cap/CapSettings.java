/*
 * Holds mutable EMV CAP parameters with copy-in, copy-out arrays. The constructor, every setter
 * and every array getter clone, so a caller can change a settings object neither through an array
 * it passed in nor through one it got back. DEFAULT is built once from DefaultSettings, and the
 * public constructor copies from DEFAULT, so each new instance starts from the defaults and can be
 * changed without touching DEFAULT or any other instance.
 */
package com.welrotec.idp.mobile.fasttrack.protector.cap;

import android.support.annotation.NonNull;

import com.welrotec.idp.mobile.fasttrack.DefaultSettings;

/**
 * The EMV CAP settings a CAP token device computes its OTPs with.
 */
public class CapSettings {

    /**
     * Default CAP settings.
     */
    public static final CapSettings DEFAULT = new CapSettings(DefaultSettings.CAP_SETTINGS_MAC_PAD,
            DefaultSettings.CAP_SETTINGS_CDOL, DefaultSettings.CAP_SETTINGS_IPB, DefaultSettings.CAP_SETTINGS_IAF,
            DefaultSettings.CAP_SETTINGS_IAD, DefaultSettings.CAP_SETTINGS_CID);

    private byte[] macPadding;
    private byte[] cdol;
    private byte[] ipb;
    private byte iaf;
    private byte[] iad;
    private byte cid;

    /**
     * DEFAULT is created through this constructor during class initialisation, before any public
     * constructor can run, so the public one can read DEFAULT's fields; a null array argument
     * fails on clone with NullPointerException.
     */
    private CapSettings(final byte[] macPadding, final byte[] cdol, final byte[] ipb, final byte iaf,
            final byte[] iad, final byte cid) {
        this.macPadding = macPadding.clone();
        this.cdol = cdol.clone();
        this.ipb = ipb.clone();
        this.iaf = iaf;
        this.iad = iad.clone();
        this.cid = cid;
    }

    /**
     * Creates {@link CapSettings} with the default values.
     */
    public CapSettings() {
        // Reads DEFAULT's private fields directly, and the private constructor clones them, so the
        // new object shares no array with DEFAULT.
        this(DEFAULT.macPadding, DEFAULT.cdol, DEFAULT.ipb, DEFAULT.iaf, DEFAULT.iad, DEFAULT.cid);
    }

    /** @return the MAC padding. */
    @NonNull
    public byte[] getMacPadding() {
        return macPadding.clone();
    }

    /** @return the Card Risk Management Data Object List. */
    @NonNull
    public byte[] getCdol() {
        return cdol.clone();
    }

    /** @return the Issuer Proprietary Bitmap. */
    @NonNull
    public byte[] getIpb() {
        return ipb.clone();
    }

    /** @return the IAF. */
    public byte getIaf() {
        return iaf;
    }

    /** @return the Issuer Application Data. */
    @NonNull
    public byte[] getIad() {
        return iad.clone();
    }

    /** @return the Cryptogram Information Data. */
    public byte getCid() {
        return cid;
    }

    /** @param macPadding the MAC padding. */
    public void setMacPadding(@NonNull final byte[] macPadding) {
        this.macPadding = macPadding.clone();
    }

    /**
     * @param cdol the Card Risk Management Data Object List, at most
     *             {@link DefaultSettings#CAP_SETTINGS_MAXIMUM_CDOL_LENGTH} bytes.
     */
    public void setCdol(@NonNull final byte[] cdol) {
        // Only the CDOL has a length limit. A CDOL exactly at the maximum is accepted; one byte
        // more throws and leaves the stored CDOL unchanged.
        if (cdol.length > DefaultSettings.CAP_SETTINGS_MAXIMUM_CDOL_LENGTH) {
            throw new IllegalArgumentException("CDOL longer than "
                    + DefaultSettings.CAP_SETTINGS_MAXIMUM_CDOL_LENGTH + " bytes");
        }
        this.cdol = cdol.clone();
    }

    /** @param ipb the Issuer Proprietary Bitmap. */
    public void setIpb(@NonNull final byte[] ipb) {
        this.ipb = ipb.clone();
    }

    /** @param iaf the IAF. */
    public void setIaf(final byte iaf) {
        this.iaf = iaf;
    }

    /** @param iad the Issuer Application Data. */
    public void setIad(@NonNull final byte[] iad) {
        this.iad = iad.clone();
    }

    /** @param cid the Cryptogram Information Data. */
    public void setCid(final byte cid) {
        this.cid = cid;
    }
}
