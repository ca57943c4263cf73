/*
 * Creates a soft CAP device through CapService and its factory, with a given CDOL set on the
 * settings and a token whose native handles wrap a null-address Pointer. It checks the two mode-1
 * flags for four CDOLs: a full one, one with only the challenge, one whose bytes resemble the tags
 * only when read out of alignment, and an empty one.
 */
package util.cap.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.jna.Pointer;
import com.welrotec.idp.mobile.otp.OtpModule;
import com.welrotec.idp.mobile.otp.cap.CapDevice;
import com.welrotec.idp.mobile.otp.cap.CapFactory;
import com.welrotec.idp.mobile.otp.cap.CapService;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;

import org.junit.Test;

import util.bufferops.TokenEntry;
import util.crypto.cipher.NativeDataReader;
import util.crypto.cipher.NativeFingerprintHandle;

/**
 * Whether CAP mode 1 needs an amount and a currency follows from the CDOL in the settings of
 * the CAP device the factory creates (tag 9F02 for the amount, 5F2A for the currency), read as a
 * list of tag and length pairs.
 */
public class SoftCapDeviceTest {

    private static CapDevice device(byte[] cdol) throws Exception {
        TokenEntry token = new TokenEntry("cap", new NativeDataReader(new Pointer(0)),
                new NativeFingerprintHandle(new Pointer(0)));
        CapFactory factory = CapService.create(OtpModule.create()).getFactory();
        SoftCapSettings settings = factory.createSoftCapSettings();
        settings.setCdol(cdol);
        return factory.createSoftCapDevice(token, settings);
    }

    @Test
    public void mode1InputsFollowTheCdol() throws Exception {
        // amount 9F02, other amount 9F03, country 9F1A, TVR 95, currency 5F2A, date 9A, UN 9F37
        CapDevice full = device(new byte[] {(byte) 0x9F, 0x02, 6, (byte) 0x9F, 0x03, 6, (byte) 0x9F, 0x1A, 2,
                (byte) 0x95, 5, 0x5F, 0x2A, 2, (byte) 0x9A, 3, (byte) 0x9F, 0x37, 4});
        assertTrue(full.isMode1AmountRequired());
        assertTrue(full.isMode1CurrencyRequired());

        // With tag 9F37 alone neither flag is set, so the flags depend on which tags appear, not
        // on the CDOL being non-empty.
        CapDevice challengeOnly = device(new byte[] {(byte) 0x9F, 0x37, 4});
        assertFalse(challengeOnly.isMode1AmountRequired());
        assertFalse(challengeOnly.isMode1CurrencyRequired());

        // the bytes 9F 02 and 5F 2A stand here as a length and the next tag (tag 9A of length
        // 0x9F, tag 02 of length 0x5F), not as the tags themselves: nothing is asked for
        CapDevice shifted = device(new byte[] {(byte) 0x9A, (byte) 0x9F, 0x02, 0x5F});
        assertFalse(shifted.isMode1AmountRequired());
        assertFalse(shifted.isMode1CurrencyRequired());

        // An empty CDOL sets no amount requirement either; only that flag is checked here.
        CapDevice none = device(new byte[0]);
        assertFalse(none.isMode1AmountRequired());
    }
}
