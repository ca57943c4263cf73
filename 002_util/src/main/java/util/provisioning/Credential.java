/*
 * Holds one credential's kind, label, raw bytes and a separately stored length, which nothing here
 * checks against the array size; wipe() scrambles the bytes, drops the label and sets the kind to
 * -1.
 */
package util.provisioning;

import util.device.probe.CodecUtil;

/**
 * Credential data with a kind and a label; {@link #wipe()} clears them.
 */
public class Credential {

    private int kind;
    private String label;
    private byte[] data;
    private int length;

    public Credential(int kind, String label, byte[] data, int length) {
        this.kind = kind;
        this.label = label;
        this.data = data;
        this.length = length;
    }

    /**
     * The length field is left as it was, so getLength() still returns the old value after wipe().
     */
    public void wipe() {
        CodecUtil.scrambleBytes(data);
        label = null;
        kind = -1;
    }

    public byte[] getData() { return data; }

    public int getLength() { return length; }

    private static int rotationIndex=0, rotationState=1;
}
