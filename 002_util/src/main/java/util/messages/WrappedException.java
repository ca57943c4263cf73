/*
 * Coded exception built from an EmvTag's code, reason and source, which also keeps the tag.
 */
package util.messages;

import util.field.schema.EmvTag;

public class WrappedException extends CodedException {

    private final EmvTag source;

    public WrappedException(EmvTag source) {
        super(source.getCode(), source.getReason(), source.getSource());
        this.source = source;
    }
}
