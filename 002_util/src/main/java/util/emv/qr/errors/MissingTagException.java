/*
 * Rule exception with code 9; its message shows the template ID and the missing tag's key, each as
 * two digits.
 */
package util.emv.qr.errors;

import java.util.Locale;

import util.emv.core.check.BaseException;
import util.emv.qr.tags.Tag;

/**
 * A template lacks a data object it must hold.
 */
public class MissingTagException extends BaseException {

    public MissingTagException(Tag tag, byte templateId) {
        super(9, String.format(Locale.ROOT, "Template %02d has no data object %02d", templateId, tag.getKey()));
    }
}
