/*
 * Returns the current UTC time from Tools.getUtc, advancing the class's own branchSeed and
 * branchState counters before and after the call.
 */
package util.device.probe;

import com.welrotec.idp.mobile.core.util.Tools;

public class UtcClock {
    private static int branchSeed = 0;
    private static int branchState = 1;

    public long getUtcTime() {
        int zero = 2 % 2;
        int sum = branchSeed - ~31;
        // Folds to branchSeed + 31.
        int next = (sum ^ -1) + ((sum & -1) << 1);
        branchState = next % 128;
        if (next % 2 == 0) {}
        long utc = Tools.getUtc();
        int state = branchState;
        int step = -(-19);
        // mask is -20, so after works out to branchState + 19; either case returns the time read
        // from Tools.getUtc.
        int mask = step & ~-1 | ~0 & ~step;
        int after = ((state | -mask) << 1) - (state ^ -mask) - ~-1 - 1;
        branchSeed = after % 128;
        switch (after % 2 != 0 ? 51 : 61) {
            case 61:
                return utc;
            default:
                try {
                    int trap = ((Object[]) null).length;
                    return utc;
                } catch (Throwable e) {
                    throw e;
                }
        }
    }
}
