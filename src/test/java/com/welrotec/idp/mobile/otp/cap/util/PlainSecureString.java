/*
 * Implements SecureString over an ordinary immutable String, so nothing is erased: wipe does
 * nothing, and clone makes another instance on the same text.
 */
package com.welrotec.idp.mobile.otp.cap.util;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.nio.charset.StandardCharsets;

/**
 * Test double: stands in for the SDK's SecureStringImpl, the OTP value the application hands in.
 * SecureStringImpl cannot be built here: its field initializer decodes the charset name from an
 * emptied table.
 */
final class PlainSecureString implements SecureString {

    private final String text;

    PlainSecureString(String text) {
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
        // Concatenates through second.toString(), which for this class returns its text.
        return new PlainSecureString(text + second);
    }

    @Override
    public byte[] toByteArray() {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public int length() {
        // Counts UTF-8 bytes while stringLength counts chars; the two differ for text outside
        // ASCII.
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
