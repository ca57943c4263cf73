/*
 * Splits a fixed 10-byte header into fields. Byte 0 is the version, bytes 1–3 are reserved, byte 4
 * holds flags, byte 5 is a mode read as two 4-bit halves, and bytes 6–9 form a checksum. Any other
 * length throws MspException with code -1. The array getters return the stored arrays themselves,
 * so a caller that edits them changes this header.
 */
package util.security.keys;

import com.welrotec.idp.mobile.msp.exception.MspException;

import util.device.probe.CodecUtil;
import util.a.y.dq.BlockCipher;

public class KeyHeader {

    private static int[] tableKeys = new int[]{};

    private byte version;
    private byte[] reserved; // 3 bytes
    private byte flags;
    private byte mode;
    private byte[] checksum; // 4 bytes

    public KeyHeader(byte[] header) throws MspException {
        CodecUtil.requireAllNonNull(new Object[]{header});
        if (header.length != 10) {
            throw new MspException(-1, decodeString(new int[]{}, 29).intern());
        }
        this.version = header[0];
        reserved = new byte[]{
                header[1],
                header[2],
                header[3]
        };
        this.flags = header[4];
        this.mode = header[5];
        checksum = new byte[]{
                header[6],
                header[7],
                header[8],
                header[9]
        };
    }

    public byte getVersion() {
        return version;
    }

    public byte getFlags() {
        return flags;
    }

    public byte getModeHigh() {
        // The mask drops the sign bits that a negative byte carries into the shift. For example,
        // mode 0xA5 is -91; shifting gives 0xFFFFFFFA, and masking gives 0x0A.
        return (byte) ((mode >> 4) & 0x0F);
    }

    public byte getModeLow() {
        // With mode 0xA5, this gives 0x05.
        return (byte) (mode & 0x0F);
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public byte[] getReservedBytes() {
        return reserved;
    }

    // Decodes an obfuscated message string.
    private static String decodeString(int[] encoded, int len) {
        // Each pair of ints becomes four chars, the high and low 16 bits of each int, so every
        // input int yields two output chars. The loop reads encoded[j + 1] and so consumes the
        // input two ints at a time.
        char[] result = new char[encoded.length * 2];
        char[] encArray = new char[4];
        // BlockCipher.process works on a copy, so the static table stays as declared whatever
        // process does with it.
        int[] localTableKeys = tableKeys.clone();

        for (int j = 0; j < encoded.length; j += 2) {
            encArray[0] = (char) (encoded[j] >> 16);
            encArray[1] = (char) (encoded[j]);
            encArray[2] = (char) (encoded[j + 1] >> 16);
            encArray[3] = (char) (encoded[j + 1]);

            BlockCipher.process(encArray, localTableKeys, false);

            result[(j * 2) ] = encArray[0];
            result[(j * 2) + 1] = encArray[1];
            result[(j * 2) + 2] = encArray[2];
            result[(j * 2) + 3] = encArray[3];
        }

        // The result is cut to len chars, and len may not exceed twice the number of input ints.
        return new String(result, 0, len);
    }
}
