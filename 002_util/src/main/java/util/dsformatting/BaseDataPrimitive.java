/*
 * Text primitives check the character count against bounds, where -1 switches a bound off, then
 * wrap the value's bytes with withLengthPrefix.
 */
package util.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsDataFormatException;
import com.welrotec.idp.mobile.otp.dsformatting.TextPrimitive;

/**
 * Base of the text primitives: the value's bytes, checked against a minimum and maximum length
 * (-1 for no limit), behind the primitive's tag and length.
 */
public abstract class BaseDataPrimitive extends BasePrimitive implements TextPrimitive {

    private final int minLength;
    private final int maxLength;

    /**
     * @param tag       the tag.
     * @param name      the name.
     * @param minLength minimum length of the value, or -1.
     * @param maxLength maximum length of the value, or -1.
     */
    protected BaseDataPrimitive(int tag, String name, int minLength, int maxLength) {
        super(tag, name);
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /**
     * Checks the length of the value.
     *
     * @throws DsDataFormatException if the value is shorter than the minimum or longer than the
     *                               maximum length.
     */
    @Override
    public void assertInputData(SecureString data) {
        int length = data.toString().length();
        // Each bound is skipped when it is -1 and inclusive otherwise. For example, a minimum of
        // -1 and a maximum of 10 accept 0 to 10 characters, and 11 throws.
        if ((minLength != -1 && length < minLength) || (maxLength != -1 && length > maxLength)) {
            throw new DsDataFormatException("Length %d not in [%d, %d]", length, minLength, maxLength);
        }
    }

    /**
     * Checks the value and encodes its bytes with the tag and their length.
     */
    @Override
    public byte[] toBytes(SecureString input) {
        assertInputData(input);
        // The length checked is the character count of toString, while the bytes encoded are those
        // from toByteArray.
        return withLengthPrefix(input.toByteArray());
    }
}
