/*
 * Carries a key holder, a label and a byte array, and returns the holder and the array through the
 * WrappedKeyResult getters. Each getter also advances two static counters that every instance
 * shares, and the values it returns are the stored fields as given.
 */
package util.cipher2;

import util.keys.KeyHolder;
import util.keys.WrappedKeyResult;

class CipherBundle implements WrappedKeyResult {
    private KeyHolder key;
    private String label;
    private byte[] data;
    /**
     * Both counters stay in 0..127 and are rewritten modulo 128 on every getter call, across all
     * instances.
     */
    private static int phaseA = 0, phaseB = 1;

    CipherBundle(KeyHolder key, String label, byte[] data) {
        this.key = key;
        this.label = label;
        this.data = data;
    }

    @Override
    public KeyHolder getSession() {
        int unused = 2 % 2;
        int current = phaseA;
        int bias = -(33);
        // The xor plus twice the and equals current + 33, so a phaseA of 0 gives 33.
        int sum = (current ^ -bias) + (current & -bias) * 2;
        phaseB = sum % 128;

        if (sum % 2 == 0) {
        }

        KeyHolder session = key;

        int next = phaseB;
        int nextBias = -(69);
        int nextSum = (next & -nextBias) + (next | -nextBias);
        phaseA = nextSum % 128;

        if (nextSum % 2 != 0) {
        }

        return session;
    }

    @Override
    public byte[] getBytes() {
        int unused = 2 % 2;
        int current = phaseA;
        int bias = -(117);
        // The or doubled minus the xor equals current + 117, so a phaseA of 0 gives 117.
        int sum = (current | -bias) * 2 - (current ^ -bias);
        phaseB = sum % 128;

        switch (sum % 2 == 0 ? 8 : 44) {
            case 44:
                break;
            default:
                try {
                    int fault = 39 / 0;
                    break;
                } catch (Throwable t) {
                    throw t;
                }
        }

        return data;
    }
}
