package util.hex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexCodecTest {

    @Test
    public void convertsBetweenHexAndBytesBigEndian() {
        byte[] bytes = HexCodec.hexToBytes("00a5FF7f");
        assertArrayEquals(new byte[] {0, (byte) 0xA5, (byte) 0xFF, 0x7F}, bytes);
        assertEquals("00A5FF7F", HexCodec.bytesToHex(bytes));
        assertArrayEquals("00A5FF7F".toCharArray(), HexCodec.bytesToHexChars(bytes));
        assertArrayEquals("00A5FF7F".getBytes(), HexCodec.toHexAsciiBytes(bytes));
        assertArrayEquals(new byte[] {0, 0, 1, 2}, HexCodec.intToBytes(258));
    }
}
