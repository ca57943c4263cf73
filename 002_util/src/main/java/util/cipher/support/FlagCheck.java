/*
 * check always returns false, because computeFlag returns the constant false; both methods only
 * advance the static counters stateA and stateB modulo 128.
 */
package util.cipher.support;

public final class FlagCheck {
    private static int stateA = 0;
    private static int stateB = 1;

    public static boolean check() {
        int unused = 2 % 2;
        int next = stateB + 21;
        stateA = next % 128;
        if (next % 2 != 0) {}
        boolean result = computeFlag();
        // ~x is -x - 1, so this is stateA + 97.
        int after = stateA - ~-(-97) - 1;
        stateB = after % 128;
        if (after % 2 == 0) {}
        return result;
    }

    private static boolean computeFlag() {
        int unused = 2 % 2;
        int state = stateB;
        int next = ((state | 0x53) << 1) - (state ^ 0x53);
        stateA = next % 128;
        if (next % 2 != 0) {}
        int after = stateB + 63;
        stateA = after % 128;
        if (after % 2 != 0) {}
        return false;
    }
}
