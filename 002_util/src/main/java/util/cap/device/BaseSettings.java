package util.cap.device;

import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;

/**
 * The CAP settings a CAP engine session is opened with: MAC padding, CDOL, IPB, IAF, IAD and CID.
 * A new instance has empty data and zero flags.
 */
public class BaseSettings implements SoftCapSettings {

    private byte[] macPadding = new byte[0];
    private byte[] cdol = new byte[0];
    private byte[] ipb = new byte[0];
    private byte iaf;
    private byte[] iad = new byte[0];
    private byte cid;

    @Override
    public void setMacPadding(byte[] macPadding) {
        this.macPadding = macPadding.clone();
    }

    @Override
    public void setCdol(byte[] cdol) {
        this.cdol = cdol.clone();
    }

    @Override
    public void setIpb(byte[] ipb) {
        this.ipb = ipb.clone();
    }

    @Override
    public void setIaf(byte iaf) {
        this.iaf = iaf;
    }

    @Override
    public void setIad(byte[] iad) {
        this.iad = iad.clone();
    }

    @Override
    public void setCid(byte cid) {
        this.cid = cid;
    }

    /** @return the MAC padding. */
    public byte[] getSeedA() {
        return macPadding.clone();
    }

    /** @return the CDOL. */
    public byte[] getSeedB() {
        return cdol.clone();
    }

    /** @return the IPB. */
    public byte[] getCounter() {
        return ipb.clone();
    }

    /** @return the IAF. */
    public Byte getLength() {
        return iaf;
    }

    /** @return the IAD. */
    public byte[] getMode() {
        return iad.clone();
    }

    /** @return the CID. */
    public byte getFlags() {
        return cid;
    }
}
