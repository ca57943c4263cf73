/*
 * Runs a fixed sequence of integer steps once, when the class is initialised, alternately writing
 * the two static counters. Each block reads one counter, adds a constant through bitwise
 * identities, and stores the sum modulo 128. Starting from nextIndex = 1, the chain ends with
 * nextIndex = 97 and lastResult = 52. Every if/else body only assigns block locals.
 */
package util.fasttrack.bridge.otp;

class IndexState {
    // Counters that are only updated during class initialization and never read elsewhere.
    private static int lastResult = 0;
    private static int nextIndex = 1;

    static {
        {
            int i = nextIndex;
            int i1 = -77;
            int i2 = -i1;
            // The expression reduces to i + 77: with i = 1 it gives 154 - 75 - 1 = 78, so
            // lastResult becomes 78.
            int i3 = ((i | -i1) << 1) - ~-(i & ~i2 | i2 & ~i) - 1;
            lastResult = i3 % 128;
            if (i3 % 2 != 0) {
            }
            int i4 = 2 % 2;
        }
        {
            int i = lastResult + 109;
            // 78 + 109 = 187, and 187 % 128 = 59.
            nextIndex = i % 128;
            if (i % 2 == 0) {
                int i1 = 2 * 2;
            } else {
                int i1 = 2 % 2;
            }
        }
        {
            int i = lastResult;
            int i1 = (i ^ 0x55 | i & 0x55) << 1;
            int i2 = i & ~85 | 0x55 & ~i;
            // (a | b) * 2 minus (a ^ b) equals a + b, so this is lastResult + 85, giving 78 + 85 =
            // 163 and then 35.
            int i3 = ((i1 | -i2) << 1) - (i1 ^ -i2);
            nextIndex = i3 % 128;
            if (i3 % 2 == 0) {
                int i4 = 4 >> 3;
            } else {
                int i4 = 2 % 2;
            }
        }
        {
            int i = nextIndex;
            int i1 = -33;
            // The sum of AND and OR is plain addition, giving 35 + 33 = 68.
            int i2 = (i & -i1) + (i | -i1);
            lastResult = i2 % 128;
            if (i2 % 2 != 0) {
                int i3 = 3 >>> 4;
            } else {
                int i3 = 2 % 2;
            }
        }
        {
            int i = lastResult;
            int i1 = i ^ ~29;
            int i2 = i & 0x1d;
            int i3 = -(i | 0x1d);
            // Adds (i & 29) to (i | 29), which equals i + 29, so 68 becomes 97.
            int i4 = (i2 & -i3) + (i2 | -i3);
            nextIndex = i4 % 128;
            if (i4 % 2 != 0) {
                int i5 = 2 % 2;
            } else {
                int i5 = -5;
                int i6 = (3 ^ i5 | 3 & i5) << 1;
                int i7 = -5;
                int i8 = -(~(3 & i7) & (3 | i7));
                int i9 = (i6 & i8) + (i6 | i8);
            }
        }
        {
            int i = nextIndex;
            int i1 = ~(i & 0x19) & (i | 0x19);
            int i2 = (i & 0x19) << 1;
            // XOR plus doubled carry is addition, giving i + 25, so 97 becomes 122.
            int i3 = (i1 ^ i2) + ((i1 & i2) << 1);
            lastResult = i3 % 128;
            if (i3 % 2 != 0) {
                int i4 = 4 * 5;
            } else {
                int i4 = 2 % 2;
            }
        }
        {
            int i = nextIndex;
            // Reads nextIndex (97), not lastResult, and computes 97 + 83 = 180, so lastResult ends
            // at 52.
            int i1 = ((i | 0x53) << 1) - (i ^ 0x53);
            lastResult = i1 % 128;
            if (i1 % 2 != 0) {
            }
        }
    }
}
