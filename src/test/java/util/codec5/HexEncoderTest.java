package util.codec5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HexEncoderTest {

    @Test
    public void writesEachByteAsTwoUppercaseDigitsSignBitIncluded() {
        assertEquals("00A57F80FF", HexEncoder.toHex(new byte[]{0, (byte) 0xA5, 0x7F, (byte) 0x80, -1}));
        assertEquals("", HexEncoder.toHex(new byte[0]));
        assertNull(HexEncoder.toHex(null));
    }
}
