/*
 * Builds three one-element string arrays when the class loads by decoding each literal with a long
 * key, first through CharCipher.transform and then through a position-dependent XOR pass.
 */
package util.secure.store;

import util.codec.CharCipher;

class ObfuscatedStrings {

    static public final String stringsA[];

    static public final String stringsB[];

    static public final String stringsC[];

    static private long decodeKey;

    static {
        // The seed must be set before any decryptString call, because all three array initializers
        // below read it.
        initSeed();
        stringsA = new String[]{decryptString("")
                .intern()};

        stringsB = new String[]{decryptString("")
                .intern()};

        stringsC = new String[]{decryptString("")
                .intern()};
    }

    // The first four decoded chars form the mask for the rest of the string.
    private static String decryptString(String s) {
        char[] encoded = s == null ? null : s.toCharArray();
        char[] decoded = CharCipher.transform(decodeKey, encoded);
        for (int i = 4; i < decoded.length; i++) {
            // The XOR is done in long and cast back, keeping the low 16 bits; at i = 4 the
            // multiplier term is zero, so only decoded[0] is mixed in, while at i = 5 it mixes in
            // decoded[1] and the key once.
            decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * decodeKey);
        }
        // A decoded array shorter than four chars gives a negative count here and throws.
        return new String(decoded, 4, decoded.length - 4);
    }

    static void initSeed() {
        decodeKey = -6739428174355868662L;
    }
}
