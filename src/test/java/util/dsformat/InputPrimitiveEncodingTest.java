package util.dsformat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.welrotec.idp.mobile.otp.dsformatting.DsDataFormatException;
import com.welrotec.idp.mobile.otp.dsformatting.PrimitiveTags;

import org.junit.Test;

import util.dsformatting.PlainSecureString;

/**
 * J26: the input primitives of a DS template check the length of the entered digits and encode
 * them as packed BCD behind their tag and length (amounts on 12 digits); a message dialog carries
 * no value.
 */
public class InputPrimitiveEncodingTest {

    private static PlainSecureString value(String text) {
        return new PlainSecureString(text);
    }

    @Test
    public void encodesDigitsBehindTagAndLength() {
        DigitInputDialogPrimitive account =
                new DigitInputDialogPrimitive(PrimitiveTags.INPUT_TO_ACCOUNT, "To account", 2, 10, null);
        assertArrayEquals(new byte[] {(byte) 0xDF, 0x04, 3, 0x01, 0x23, 0x45}, account.toBytes(value("12345")));

        NumericInputDialogImpl amount =
                new NumericInputDialogImpl(PrimitiveTags.INPUT_AMOUNT, "Amount", 1, 12, null);
        assertArrayEquals(new byte[] {(byte) 0x9F, 0x03, 6, 0, 0, 0, 0, 0x01, 0x50}, amount.toBytes(value("150")));

        MessageDialog payment = new MessageDialog(PrimitiveTags.MESSAGE_PAYMENT, "Payment");
        assertArrayEquals(new byte[] {(byte) 0xBF, 0x1A, 0}, payment.toBytes(value("")));
    }

    @Test
    public void refusesValuesOutsideTheLengthLimits() {
        DigitInputDialogPrimitive account =
                new DigitInputDialogPrimitive(PrimitiveTags.INPUT_TO_ACCOUNT, "To account", 2, 4, null);
        for (String bad : new String[] {"1", "12345"}) {
            try {
                account.toBytes(value(bad));
                fail(bad + " was accepted");
            } catch (DsDataFormatException expected) {
            }
        }
    }
}
