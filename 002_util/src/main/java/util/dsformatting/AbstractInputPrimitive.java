/*
 * Input primitives keep their length bounds and encoded width. toBytes(SecureString) checks the
 * length first, then packs the digits as BCD and wraps the result with withLengthPrefix. The
 * String overload and decodeKey return the packed digits alone, with no check and no prefix.
 */
package util.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsDataFormatException;
import com.welrotec.idp.mobile.otp.dsformatting.InputPrimitive;

/**
 * Base of the input primitives: the entered value is a string of digits, checked against a
 * minimum and maximum length and encoded as packed BCD behind the primitive's tag and length.
 */
public abstract class AbstractInputPrimitive extends BasePrimitive implements InputPrimitive {

    /**
     * Settings of an input primitive given by the template definitions.
     */
    public static class PrimitiveSettings {
    }

    /**
     * Number of digits the value is encoded on (left-padded with zeros); 0 to encode the digits
     * as entered.
     */
    protected final int offset;

    private final int minLength;
    private final int maxLength;
    private final PrimitiveSettings settings;

    /**
     * @param tag       the tag.
     * @param name      the name.
     * @param offset    number of digits the value is encoded on, or 0.
     * @param minLength minimum length of the value.
     * @param maxLength maximum length of the value.
     * @param settings  the settings of the primitive.
     */
    protected AbstractInputPrimitive(int tag, String name, int offset, int minLength, int maxLength,
            PrimitiveSettings settings) {
        super(tag, name);
        this.offset = offset;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.settings = settings;
    }

    /**
     * Checks the length of the value.
     *
     * @throws DsDataFormatException if the value is shorter than the minimum or longer than the
     *                               maximum length.
     */
    @Override
    public void assertInputData(SecureString data) {
        String value = data.toString();
        // Both bounds are inclusive, and only characters are counted, so non-digit characters pass
        // this check; for example, with bounds 4 and 8, a 3-character value throws.
        if (value.length() < minLength || value.length() > maxLength) {
            throw new DsDataFormatException("Length %d not in [%d, %d]", value.length(), minLength, maxLength);
        }
    }

    /**
     * Checks the value and encodes it with the tag and its length.
     */
    @Override
    public byte[] toBytes(SecureString input) {
        assertInputData(input);
        // Encodes input.toString(), the same text whose length was just checked.
        return withLengthPrefix(toBytes(input.toString()));
    }

    /**
     * Encodes a string of digits as packed BCD, two digits a byte, left-padded with zeros to the
     * encoded length (or to an even number of digits).
     *
     * @param data the digits.
     * @return the packed digits.
     */
    public byte[] toBytes(String data) {
        StringBuilder digits = new StringBuilder(data);
        // Pads until the length is at least offset and even. For example, offset 6 turns "1234"
        // into "001234", and offset 0 turns "123" into "0123". An odd offset ends one digit past
        // it, so 5 gives 6 digits.
        while (digits.length() < offset || digits.length() % 2 != 0) {
            digits.insert(0, '0');
        }
        byte[] packed = new byte[digits.length() / 2];
        for (int i = 0; i < packed.length; i++) {
            // The first digit of each pair fills the high nibble and the second the low nibble, so
            // "0123" packs to 0x01 0x23.
            packed[i] = (byte) (Character.digit(digits.charAt(2 * i), 10) << 4
                    | Character.digit(digits.charAt(2 * i + 1), 10));
        }
        return packed;
    }

    /**
     * @param value the entered value.
     * @return the encoded value, without tag and length.
     */
    public byte[] decodeKey(String value) {
        // Uses the same packing as toBytes(String): no length check and nothing placed in front.
        return toBytes(value);
    }
}
