/*
 * Holds a Destroyable session and a key byte array and exposes them as a CryptoResult. Both
 * getters return the stored references and advance two static counters, shared across instances,
 * modulo 128.
 */
package util.cipher2;

import util.keys.CryptoResult;
import util.keys.Destroyable;

class CipherProvider implements CryptoResult {
    private Destroyable session;
    private byte[] keyBytes;
    /**
     * Every instance shares these, and no stored value depends on them.
     */
    private static int phaseA = 0, phaseB = 1;

    CipherProvider(Destroyable session, byte[] keyBytes) {
        this.session = session;
        this.keyBytes = keyBytes;
    }

    public Destroyable getResult() {
        int unused = 2 % 2;

        int current = phaseB;
        int bias = -(105);
        // The xor plus twice the and equals current + 105.
        int sum = (current ^ -bias) + (current & -bias) * 2;
        phaseA = sum % 128;

        if (sum % 2 != 0) {
        }
        Destroyable result = session;

        int next = phaseB;
        // The and plus the or equals next + 97, so a phaseB of 1 gives 98.
        int nextSum = (next & 0x61) + (next | 0x61);
        phaseA = nextSum % 128;

        switch (nextSum % 2 != 0 ? 0 : 1) {
            case 1:
                break;
            default:
                try {
                    int length = ((Object[]) null).length;
                } catch (Throwable t) {
                    throw t;
                }
        }

        return result;
    }

    public byte[] getBytes() {
        int unused = 2 % 2;

        int entryStep = phaseB + 81;
        phaseA = entryStep % 128;

        byte[] result;
        // Both branches assign the same stored keyBytes reference.
        switch (entryStep % 2 != 0 ? 106 : 84) {
            case 106:
                result = keyBytes;
                try {
                    int length = ((Object[]) null).length;
                    break;
                } catch (Throwable t) {
                    throw t;
                }
            default:
                result = keyBytes;
                break;
        }

        int exitStep = phaseA + 41;
        phaseB = exitStep % 128;

        switch (exitStep % 2 == 0 ? 33 : 12) {
            case 33:
                try {
                    ((CipherProvider)null).hashCode();
                } catch (Throwable t) {
                    throw t;
                }
            case 12:
                break;
        }

        return result;
    }


}
