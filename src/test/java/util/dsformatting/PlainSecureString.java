package util.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.nio.charset.StandardCharsets;

/**
 * A value handed in by the application. The SDK's own SecureStringImpl cannot be built here: its
 * field initializer decodes the charset name from an emptied table.
 */
public final class PlainSecureString implements SecureString {

    private final String text;

    public PlainSecureString(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public int stringLength() {
        return text.length();
    }

    @Override
    public SecureString append(SecureString second) {
        return new PlainSecureString(text + second);
    }

    @Override
    public byte[] toByteArray() {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int length() {
        return toByteArray().length;
    }

    @Override
    public PlainSecureString clone() {
        return new PlainSecureString(text);
    }

    @Override
    public void wipe() {
    }
}
