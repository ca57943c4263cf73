package util.otp.token;

import java.io.IOException;

import util.idp.core.ByteCodec;
import util.keys.manager.KeyManager;

public final class Initializer {

    private static final int key = 74;

    public static void initialize() throws IOException {
        ByteCodec.instance.process();
        KeyManager.clearKey(Initializer.decodeString(4, 151, 5, "\ufff8\ufffe\u0002\u0007\u0001", true).intern());
    }

    public static void release() {
        try {
            ByteCodec.instance.process();
        } catch (Throwable ignored) {
            // ignored; the key manager is reset regardless
        }
        KeyManager.reset();
    }

    private static String decodeString(final int rotateBy, final int shiftBy, final int length,
            final String data, final boolean reverse) {
        char[] buffer = data != null ? data.toCharArray() : null;
        char[] shifted = new char[length];
        for (int i = 0; i < length; i++) {
            shifted[i] = (char) (shiftBy + buffer[i]);
            shifted[i] -= key;
        }
        if (rotateBy > 0) {
            int start = rotateBy;
            // rotate left by rotateBy
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            System.arraycopy(copy, 0, shifted, length - start, start);
            System.arraycopy(copy, start, shifted, 0, length - start);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++) {
                reversed[i] = shifted[(length - i - 1)];
            }
            shifted = reversed;
        }
        return new String(shifted);
    }
}
