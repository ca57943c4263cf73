/*
 * Carries caller-supplied HTTP headers for an Out-of-Band request, built through the nested
 * Builder. The Builder starts with an empty HashMap. setCustomHeader replaces that map once
 * MapValidator.validate accepts the new one, and build hands the same map reference to the new
 * parameter object, whose getter returns it unchanged. A private static helper assembles message
 * text from a shared character table, and its counters are static, so every Builder shares them.
 */
package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.HashMap;
import java.util.Map;

import util.internal.validation.maps.MapValidator;

/**
 * This represents a request parameter for the service provider that supports
 * the Out-of-Band related operations over HTTP. Currently, it allows
 * adding custom headers on top of the ones that our Out-Of-band libraries include.
 */
public class OobRequestParameter {

    private Map<String, SecureString> headers;

    /**
     * Returns the header parameters for the OOB request.
     * @return map object that contains the additional headers for the request.
     */
    public Map<String, SecureString> getHeaders() {
        return headers;
    }

    private OobRequestParameter(Builder builder) {
        // Only the reference is taken, so a later setCustomHeader on the same Builder leaves this
        // object untouched, while edits to the map's contents show through getHeaders.
        headers = builder.headers;
    }

    public static class Builder {

        private Map<String, SecureString> headers;

        // Character table and state used by the string decoder.
        private static char[] charTable;
        private static int decodeCounter = 0;
        private static int decodeParity = 1;

        static {
            charTable = new char[]{};
        }

        public Builder() {
            // Starting with an empty map lets build succeed without any setCustomHeader call,
            // giving a parameter with no extra headers.
            this.headers = new HashMap<String, SecureString>();
        }

        /**
         * Sets the headers for the request.
         * @param headers map object that contains the headers.
         * @return this builder.
         */
        public Builder setCustomHeader(Map<String, SecureString> headers) {
            // Null is rejected before validation, so the builder's headers field never becomes
            // null.
            if (headers == null) {
                throw new IllegalArgumentException(decodeString(true, "", new int[]{}).intern());
            }
            MapValidator.validate(headers);
            // The caller's map is kept by reference, not copied.
            this.headers = headers;
            return this;
        }

        public OobRequestParameter build(){
        	return new OobRequestParameter(this);
        }

        /**
         * Decodes an encoded string from the character table.
         */
        private static String decodeString(boolean reverse, String flags, int[] params) {
            try {
                byte[] flagBytes = null;
                if (flags != null) {
                    flagBytes = flags.getBytes("ISO-8859-1");
                }
                // The params elements are, in order, the start offset and length of the slice
                // copied from charTable, a value later subtracted from each character, and a
                // rotation amount.
                int offset = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] chars = new char[length];
                System.arraycopy(charTable, offset, chars, 0, length);
                // When flags is non-null, each character is rebuilt from its own code and the
                // previously decoded character. A flag byte of 1 picks one of two formulas, chosen
                // by the parity of the running counter.
                if (flagBytes != null) {
                    int step = decodeCounter + 39;
                    decodeParity = step % 128;
                    char[] decoded = new char[length];
                    char previous = '\0';
                    step = decodeParity + 43;
                    decodeCounter = step % 128;
                    for (int index = 0; index < length; index++) {
                        if (flagBytes[index] == 1) {
                            step = decodeParity + 87;
                            decodeCounter = step % 128;
                            if (step % 2 != 0) {
                                decoded[index] = (char) ((chars[index] << 0) - 1 << previous);
                            } else {
                                decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                            }
                            step = decodeParity + 25;
                            decodeCounter = step % 128;
                        } else {
                            decoded[index] = (char) ((chars[index] << 1) - previous);
                        }
                        previous = decoded[index];
                        step = decodeCounter + 109;
                        decodeParity = step % 128;
                    }
                    chars = decoded;
                }
                // This is a left rotation: the first rotation characters move to the end, so
                // "abcde" with rotation 2 becomes "cdeab".
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    System.arraycopy(copy, 0, chars, length - rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length - rotation);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    for (int index = 0; index < length; index++) {
                        reversed[index] = chars[length - index - 1];
                    }
                    chars = reversed;
                }
                if (shift > 0) {
                    int step = decodeParity + 73;
                    decodeCounter = step % 128;
                    // The counter's parity decides whether the first character is exempt from the
                    // subtraction.
                    int start = step % 2 != 0 ? 1 : 0;
                    for (int index = start; index < length; index++) {
                        chars[index] -= params[2];
                    }
                }
                return new String(chars);
            } catch (Throwable thrown) {
                // Any failure, including the checked exception getBytes can throw, propagates
                // unwrapped through sneakyThrow.
                throw sneakyThrow(thrown);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original Throwable propagates unchanged.
            // The RuntimeException return type only lets callers write throw.
            throw (T) thrown;
        }
    }
}
