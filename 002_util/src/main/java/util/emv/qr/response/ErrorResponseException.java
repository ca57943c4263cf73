/*
 * Rule exception with code 6; its message names the unhandled ID, zero-padded to two digits.
 */
package util.emv.qr.response;

import java.util.Locale;

import util.emv.core.check.BaseException;

/**
 * A data object whose ID has no handler at the top level of the payload.
 */
public class ErrorResponseException extends BaseException {

    public ErrorResponseException(byte id) {
        super(6, String.format(Locale.ROOT, "No handler for data object %02d", id));
    }
}
