package com.welrotec.idp.mobile.qr.emv;

import util.sdk.core.crypto.BlockCipher;

public final class BuildConfig {
    public static final boolean DEBUG;
    public static final String APPLICATION_ID = "com.welrotec.idp.mobile.qr.emv";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 541;
    public static final String VERSION_NAME = "5.4.1";

    private static int[] cipherKey;

    static {
        initKey();
        DEBUG = Boolean.parseBoolean(decode(new int[]{-1198898002, -386761425}, 4).intern());
    }

    // Each pair of ints holds four packed chars that are deciphered as one block.
    private static String decode(int[] data, int length) {
        char[] block = new char[4];
        char[] result = new char[data.length << 1];
        int[] key = (int[]) cipherKey.clone();
        for (int index = 0; index < data.length; index += 2) {
            block[0] = (char) (data[index] >> 16);
            block[1] = (char) data[index];
            block[2] = (char) (data[index + 1] >> 16);
            block[3] = (char) data[index + 1];
            BlockCipher.process(block, key, false);
            result[index << 1] = block[0];
            result[(index << 1) + 1] = block[1];
            result[(index << 1) + 2] = block[2];
            result[(index << 1) + 3] = block[3];
        }
        return new String(result, 0, length);
    }

    static void initKey() {
        // Key schedule (placeholder values)
        cipherKey = new int[18];
    }
}
