/*
 * Encodes a byte array as uppercase hex, two characters per byte with the high nibble first; null
 * input gives null.
 */
package util.codec5;

public final class HexEncoder {

    private static char nibbleToChar(int nibble) {
        nibble = nibble & 0xF;
        if (nibble < 10)
            return (char) ('0' + nibble);
        return (char) ('a' + (nibble-10));
    }

    public static String toHex(byte[] raw) {
        if (raw == null)
            return null;
        StringBuffer sb = new StringBuffer(raw.length * 2);
        for (int i = 0; i < raw.length;) {
            // Byte 0xAB is -85, and -85 >> 4 is -6, which nibbleToChar masks to 10 to give 'a'.
            sb.append(nibbleToChar(raw[i] >> 4));
            sb.append(nibbleToChar(raw[i] & 0xF));
            i += 1;
        }
        return sb.toString().toUpperCase();
    }
}
