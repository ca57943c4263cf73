/*
 * Immutable pair of a notification channel and an endpoint, checked once in the constructor, with
 * equality and hashing based on both strings. The getters, equals and hashCode also advance two
 * static counters, phase and phaseAlt, which all instances share. The constructor's exception
 * messages are built at runtime by decodeString, which reads slices of charTable and combines them
 * with cipherKey.
 */
package com.welrotec.idp.mobile.oob.notification;

public final class OobNotificationProfile {

    public static final String SEPERATOR = ":";

    /**
     * Non-null and non-empty once construction succeeds, so equals and hashCode can call methods
     * on it directly.
     */
    private final String channel;

    private final String endPoint;

    /**
     * Creates an instance of {@link OobNotificationProfile}
     *
     * @param channel      notification channel
     * @param endPoint     route to communicate with the client
     */
    public OobNotificationProfile(String channel, String endPoint) {

        // Null is tested before length, so short-circuit evaluation keeps length() from being
        // called on null; length() <= 0 can only be true for an empty string.
        if (channel == null || channel.length() <= 0 || endPoint == null || endPoint.length() <= 0) {
            // The message is the 25 characters decoded from charTable starting at index 0.
            throw new IllegalArgumentException(decodeString(25, '\u01de', 0).intern());
        } else if (channel.indexOf(decodeString(1, '\uf34a', 25).intern()) != -1) {
            // A channel containing the one-character string decoded at index 25 is rejected with
            // its own message, 47 characters from index 26; endPoint gets no such check.
            throw new IllegalArgumentException(decodeString(47, '\000', 26).intern());
        } else {
            this.channel = channel;
            this.endPoint = endPoint;
        }
    }

    /**
     * Gets the delivery route for the notification profile.
     *
     * @return delivery route for the notification profile.
     */
    public String getEndPoint() {
        // The step arithmetic only moves the shared counters, and both branches are empty, so the
        // endpoint field is returned unchanged. For example, with phase 0 the counters become
        // phaseAlt 75 and then phase 116.
        int step = 2 % 2;
        step = phase + 75;
        phaseAlt = step % 128;
        if(step % 2 == 0) {
            ;
        }

        String result = this.endPoint;
        step = phaseAlt + 41;
        phase = step % 128;
        if(step % 2 != 0) {
            ;
        }

        return result;
    }

    /**
     * Gets the channel type for the notification profile
     *
     * @return channel type
     */
    public String getChannel() {
        int step = 2 % 2;
        step = phaseAlt + 111;
        phase = step % 128;

        String result = this.channel;
        step = phaseAlt + 41;
        phase = step % 128;
        if(step % 2 != 0) {
            int length = ((Object[]) null).length;
        }

        return result;
    }


    /**
     * Determine whether two notification profiles are equal
     *
     * @param obj Object with which to determine equality
     * @return true if the two notification profiles are equal, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        int step = 2 % 2;
        step = phase + 45;
        phaseAlt = step % 128;
        if(step % 2 == 0) {
            int length = ((Object[]) null).length;
        }

        // instanceof is false for null, so equals(null) returns false here without dereferencing
        // anything.
        if(!(obj instanceof OobNotificationProfile)) {
            step = phaseAlt + 79;
            phase = step % 128;
            return false;
        }

        // A reference to the same object is equal without comparing the fields.
        if(this == obj) {
            step = phase + 101;
            phaseAlt = step % 128;
            if(step % 2 != 0) {
                ;
            }

            return true;
        } else {
            OobNotificationProfile other = (OobNotificationProfile)obj;
            // Both strings must match with String.equals; the constructor guarantees that neither
            // field is null.
            if(this.channel.equals(other.channel)) {
                step = phaseAlt + 47;
                phase = step % 128;
                if(this.endPoint.equals(other.endPoint)) {
                    step = phase + 81;
                    phaseAlt = step % 128;
                    if(step % 2 != 0) {
                        ;
                    }

                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Return hash of the notification profile
     *
     * @return hash of the notification profile
     */
    @Override
    public int hashCode() {
        int step = 2 % 2;
        step = phase + 115;
        phaseAlt = step % 128;
        if(step % 2 != 0) {
            ;
        }

        // This reduces to 32 * (31200 + channelHash) + endPointHash. For channel "a" (hash 97) and
        // endpoint "b" (hash 98): 31297, then 32 * 31297 + 98 = 1001602.
        int seed = 975;
        int result = seed + (31 * seed + this.channel.hashCode());
        // Int arithmetic silently wraps on overflow; equal profiles still get equal hashes, which
        // keeps this consistent with equals.
        result = result + (31 * result + this.endPoint.hashCode());
        step = phase + 1;
        phaseAlt = step % 128;
        if(step % 2 == 0) {
            ((OobNotificationProfile) null).objectHashCode();
        }

        return result;
    }

    /**
     * The three constructor slices, of 25, 1 and 47 characters starting at indices 0, 25 and 26,
     * cover all 73 entries.
     */
    private static char[] charTable = new char[]{
            '\u018b', '\u80ad', '\u0381', '\u82f1', '\u05da', //   0 -   4
            '\u842a', '\u0713', '\u8661', '\u0953', '\u8bbf', //   5 -   9
            '\u0adc', '\u8d8f', '\u0cf7', '\u8fcb', '\u0e24', //  10 -  14
            '\u914d', '\u107e', '\u9352', '\u15a6', '\u9498', //  15 -  19
            '\u17f7', '\u96da', '\u19d4', '\u9820', '\u1b14', //  20 -  24
            '\uf370', 'C', '\u8175', '\u025b', '\u8339', //  25 -  29
            '\u041a', '\u85f4', '\u06c2', '\u87eb', '\u088b', //  30 -  34
            '\u8a64', '\u0b4c', '\u8c51', '\u0d33', '\u8e0d', //  35 -  39
            '\u0fb6', '\u90d0', '\u11bf', '\u9283', '\u147e', //  40 -  44
            '\u9546', '\u162d', '\u970f', '\u185e', '\u99ef', //  45 -  49
            '\u1ad0', '\u9bb0', '\u1cd2', '\u9e7c', '\u1f49', //  50 -  54
            '\ua039', '\u2103', '\ua2f1', '\u23c1', '\ua4c9', //  55 -  59
            '\u25b5', '\ua685', '\u2834', '\ua952', '\u2a26', //  60 -  64
            '\uab0a', '\u2cfa', '\uadc4', '\u2ea1', '\uafab', //  65 -  69
            '\u3099', '\ub26b', '\u3318'                   //  70 -  72
    };
    /**
     * index * cipherKey is computed as a long; the cast to char in decodeString keeps only its low
     * 16 bits after the XORs.
     */
    private static long cipherKey = 3667161057978253597L;
    // Counters updated on each call; their parity selects the branch taken.
    private static int phase = 0;
    /**
     * Each counter is updated as (counter + constant) % 128 on a non-negative sum, so it stays
     * within 0 to 127.
     */
    private static int phaseAlt = 1;

    /**
     * Decodes an obfuscated string from the character table.
     */
    private static String decodeString(int length, char key, int offset) {
        int step = 2 % 2;
        char[] chars = new char[length];
        int index = 0;
        step = phaseAlt + 59;
        phase = step % 128;
        if(step % 2 != 0) {
            ;
        }

        while(index < length) {
            step = phase + 65;
            phaseAlt = step % 128;
            if(step % 2 != 0) {
                // Output character index is table[offset + index] XOR (index * cipherKey) XOR key.
                // At index 0 the product is zero, so the first character is just table[offset] XOR
                // key.
                chars[index] = (char) (int) (charTable[offset + index] ^ index * cipherKey ^ key);

                index++;
            } else {
                chars[index] = (char) (int) ((charTable[offset % index] + (index + cipherKey)) * key);

                index += 100;
            }
        }

        String result = new String(chars);
        step = phase + 119;
        phaseAlt = step % 128;

        return result;
    }

    /**
     * Returns Object's identity-based hash, bypassing the field-based override above.
     */
    private int objectHashCode() {
        return super.hashCode();
    }
}
