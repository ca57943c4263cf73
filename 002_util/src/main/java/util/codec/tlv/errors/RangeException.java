/*
 * Reports, with error code 9, a range of IDs none of which was found.
 */
package util.codec.tlv.errors;

import java.util.Locale;

import util.emv.core.check.BaseException;

/**
 * None of the IDs of a range that needs at least one is present.
 */
public class RangeException extends BaseException {

    public RangeException(int first, int last, String message) {
        // With first 3 and last 12, the message is "03-12: " followed by the given text.
        super(9, String.format(Locale.ROOT, "%02d-%02d: %s", first, last, message));
    }
}
