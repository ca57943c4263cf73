/*
 * Turns a VIC token into a VicDevice: soft tokens are wrapped for verification, and any other
 * token is rejected with an IllegalArgumentException whose message decodeText rebuilds from a
 * static character table.
 */
package com.welrotec.idp.mobile.otp.vic;

import com.welrotec.idp.mobile.core.IdpException;

import java.nio.charset.StandardCharsets;

import util.device.probe.CodecUtil;
import util.sdk.impl.token.SoftTokenWrapper;
import util.bufferops.TokenEntry;

/**
 * VicFactory is a class allowing to create VicDevice instances.
 */
public final class VicFactory {

    /**
     * Shared table that decodeText copies its character slices from.
     */
    private static char[] encodedChars = new char[]{};

    /**
     * @param token the VIC token to wrap
     * @return the created object
     * @throws IdpException internal error
     */
    public final VicDevice createVicDevice(VicToken token) throws IdpException {

        // A null token fails here, before isSoft is called.
        CodecUtil.requireAllNonNull(token);

        if (token.isSoft()) {
            // The cast requires a soft token to be a TokenEntry, or a ClassCastException is
            // thrown.
            return new SoftTokenWrapper((TokenEntry) token);
        }

        throw new IllegalArgumentException(decodeText(true, "", new int[]{}).intern());
    }

    /**
     * Protected, so instances come from package code such as VicService or from subclasses.
     */
    protected VicFactory() {
    }

    /**
     * Decodes a string from the encoded character table using the given mask and parameters
     * (offset, length, shift, rotation).
     */
    private static String decodeText(boolean reverse, String mask, int[] params) {
        byte[] maskBytes = null;
        if (mask != null) {
            maskBytes = mask.getBytes(StandardCharsets.ISO_8859_1);
        }
        // params holds offset, length, shift and rotation in that order, and encodedChars from
        // offset to offset plus length is copied out.
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] chars = new char[length];
        System.arraycopy(encodedChars, offset, chars, 0, length);
        if (maskBytes != null) {
            char[] decoded = new char[length];
            char previous = '\0';
            for (int i = 0; i < length; i++) {
                if (maskBytes[i] == 1) {
                    // With a mask, each char is doubled, gets one more where the mask byte is 1,
                    // and has the previous decoded char subtracted, so each result depends on the
                    // one before.
                    decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                } else {
                    decoded[i] = (char) ((chars[i] << 1) - previous);
                }
                previous = decoded[i];
            }
            chars = decoded;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            // Moves the first rotation chars to the end: with length 5 and rotation 2, abcde
            // becomes cdeab.
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = chars[length - i - 1];
            }
            chars = reversed;
        }
        // The shift is subtracted from every char last, after reversing.
        if (shift > 0) {
            for (int i = 0; i < length; i++) {
                chars[i] -= params[2];
            }
        }
        return new String(chars);
    }
}
