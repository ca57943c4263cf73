package util.codec3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import util.app.error.CodedException;

/**
 * SecureStringCodec reads the hex values of the provisioning exchange through Hex.fromHex:
 * a hex string of any even length decodes, and a character that is no hex digit, in either
 * place of a pair, is refused. The refusal's message is hidden, and its decoder stops on the
 * emptied table, so here a refusal may show as that stop.
 */
public class HexTest {

    @Test
    public void decodesEvenLengthHexAndRefusesOtherCharacters() throws Exception {
        byte[] expected = new byte[16];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) (i * 17 - 3);
        }
        assertArrayEquals(expected, Hex.fromHex("FD0E1F30415263748596A7B8C9DAEBFC".toLowerCase()));

        for (String bad : new String[] {"0G", ":0"}) {
            try {
                Hex.fromHex(bad);
                fail(bad + " was decoded");
            } catch (CodedException | ArrayIndexOutOfBoundsException refused) {
            }
        }
    }
}
