/*
 * Builds an MspConfiguration from two byte-array keys and two signature keys and casts it to
 * KeyConfiguration. It then looks keys up by the nibbles that KeyHeader reads from hand-built
 * ten-byte headers.
 */
package util.security.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.welrotec.idp.mobile.fasttrack.messenger.TransactionSignatureKey;
import com.welrotec.idp.mobile.msp.MspConfiguration;
import com.welrotec.idp.mobile.msp.MspSignatureKey;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.fasttrack.bridge.FastTrackMapper;

/**
 * The MSP keys as IdpFastTrack hands them to the core (MspConfiguration.Builder with
 * FastTrackMapper.toMspSignatureKey), picked as MspFrameParser picks them for a frame: the
 * signature key by the low nibble of the header's mode byte, the obfuscation key by the high
 * nibble, both counted from 1 in the order the app gave them. (The frame checks themselves stop
 * on hidden data: MspFrameParser.java:76 and :243.)
 */
@RunWith(RobolectricTestRunner.class)
public class KeyConfigurationTest {

    @Test
    public void headerNibblesPickTheConfiguredKeysCountedFromOne() throws Exception {
        // The two byte-array keys differ in length and fill value, so the one returned can be told
        // apart.
        byte[] obfuscation1 = new byte[16];
        byte[] obfuscation2 = new byte[32];
        Arrays.fill(obfuscation1, (byte) 1);
        Arrays.fill(obfuscation2, (byte) 2);
        // Each signature key has four one-byte parts, distinct per key, which are checked below
        // through getY, getP, getQ and getG.
        TransactionSignatureKey signature1 = new TransactionSignatureKey(
                new byte[]{11}, new byte[]{12}, new byte[]{13}, new byte[]{14});
        TransactionSignatureKey signature2 = new TransactionSignatureKey(
                new byte[]{21}, new byte[]{22}, new byte[]{23}, new byte[]{24});
        // The cast relies on build() returning a KeyConfiguration.
        KeyConfiguration keys = (KeyConfiguration) new MspConfiguration.Builder()
                .setObfuscationKeys(Arrays.asList(obfuscation1, obfuscation2))
                .setSignatureKeys(Arrays.asList(FastTrackMapper.toMspSignatureKey(signature1),
                        FastTrackMapper.toMspSignatureKey(signature2)))
                .build();

        // version 3, reserved, flags 1, mode 0x21, checksum
        KeyHeader header = new KeyHeader(new byte[]{3, 0, 0, 0, 1, 0x21, 9, 8, 7, 6});
        // 0x21 splits into high nibble 2 and low nibble 1.
        assertEquals(2, header.getModeHigh());
        assertEquals(1, header.getModeLow());
        // High nibble 2 selects the second key in the list, because keys are counted from 1.
        assertArrayEquals(obfuscation2, keys.getSecureArray(header.getModeHigh()).toByteArray());
        // Low nibble 1 selects signature1, the first signature key.
        MspSignatureKey key = keys.getSignatureKey(header.getModeLow());
        assertArrayEquals(signature1.getY(), key.getY().toByteArray());
        assertArrayEquals(signature1.getP(), key.getP().toByteArray());
        assertArrayEquals(signature1.getQ(), key.getQ().toByteArray());
        assertArrayEquals(signature1.getG(), key.getG().toByteArray());
        // The last four header bytes come back as the checksum, and bytes 1 to 3 as the reserved
        // bytes.
        assertArrayEquals(new byte[]{9, 8, 7, 6}, header.getChecksum());
        assertArrayEquals(new byte[]{0, 0, 0}, header.getReservedBytes());

        // a mode byte with the high bit set still gives nibbles 1..15
        header = new KeyHeader(new byte[]{3, 0, 0, 0, 1, (byte) 0xF2, 0, 0, 0, 0});
        // As a signed byte, 0xF2 is -14, yet the high nibble must come out as 15, not a negative
        // value from sign extension.
        assertEquals(15, header.getModeHigh());
        // Low nibble 2 picks signature2.
        assertArrayEquals(signature2.getY(), keys.getSignatureKey(header.getModeLow()).getY().toByteArray());
    }
}
