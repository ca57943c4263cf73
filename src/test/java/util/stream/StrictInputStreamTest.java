/*
 * Reads a byte array through StrictInputStream in two situations. In the first, the stream sits
 * over a CountingInputStream so the test can follow how many bytes were consumed. In the second,
 * the input is short or empty, to check that running out throws EOFException.
 */
package util.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.Test;

public class StrictInputStreamTest {

    @Test
    public void readsTlvBytesInOrderAndCountsThem() throws Exception {
        CountingInputStream counting = new CountingInputStream(
                new ByteArrayInputStream(new byte[] {(byte) 0xF1, 0x02, 0x0A, 0x0B, 0x7F}));
        StrictInputStream in = new StrictInputStream(counting);
        // read returns the byte unsigned, so 0xF1 gives 241, not -15.
        assertEquals(0xF1, in.read());
        // readByte of 0x02 gives 2.
        assertEquals(2, in.readByte());
        assertArrayEquals(new byte[] {0x0A, 0x0B}, in.readBytes(2));
        // Four bytes have been consumed by now (one, one, then two), so nothing was read ahead.
        assertEquals(4, counting.getCount());
        assertEquals(0x7F, in.read());
    }

    @Test
    public void failsWithEofWhenTheFrameIsShorterThanItsLength() throws Exception {
        StrictInputStream in = new StrictInputStream(new ByteArrayInputStream(new byte[] {1, 2}));
        try {
            // Only two of the three requested bytes exist.
            in.readBytes(3);
            fail("expected EOFException");
        } catch (EOFException expected) {
            // a truncated frame must not be padded
        }
        StrictInputStream empty = new StrictInputStream(new ByteArrayInputStream(new byte[0]));
        try {
            empty.read();
            fail("expected EOFException");
        } catch (EOFException expected) {
            // end of stream is an error, not -1
        }
    }
}
