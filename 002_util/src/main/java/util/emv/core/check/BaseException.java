/*
 * Shared supertype of the decoder's rule exceptions; it passes a numeric code and a message to
 * CodedException.
 */
package util.emv.core.check;

import util.cache.check.CodedException;

/**
 * Base of the decoder's rule exceptions; the code tells which kind of rule was broken.
 */
public class BaseException extends CodedException {

    public BaseException(int code, String message) {
        super(code, message);
    }
}
