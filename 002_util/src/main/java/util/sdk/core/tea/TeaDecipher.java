/*
 * Reverses a two-char block in place by running sixteen TEA-style Feistel rounds over 16-bit
 * chars, keyed by four chars.
 */
package util.sdk.core.tea;

public class TeaDecipher {

    public static void decipherBlock(char[] block, char code0, char code1, char code2, char code3) {
        char sum = (char) 0xE370;

        // Each round undoes block[1] before block[0] and then lowers sum; compound assignment on
        // char wraps at 65536.
        for (int i = 0; i < 16; i++) {
            block[1] -= ((block[0] + sum) ^ (((block[0] << 4) + code2) ^ ((block[0] >>> 5) + code3)));
            block[0] -= ((block[1] + sum) ^ (((block[1] << 4) + code0) ^ ((block[1] >>> 5) + code1)));
            sum -= 0x9E37;
        }
    }
}
