/*
 * Two flag queries that report false whenever they return, each first overwriting the shared
 * static state with a value derived from counter and taken modulo 128.
 */
package util.auth.biometric;

public class StoreFlags {
    private static int counter = 0;
    private static int state = 1;

    public boolean isActive() {
        int seedA = 2 % 2;
        int seedB = counter;
        int seedC = -61;
        int seedD = -seedC;
        int seedE = seedB ^ ~seedD;
        int seedF = -seedC;
        // With counter at 0, seedD and seedF are 61, seedB & seedD is 0 and ~61 is -62, so seedG
        // is 61 and state becomes 61; both branches yield false.
        int seedG = (seedB & seedD) - ~(seedB ^ seedF | seedB & seedF) - 1;
        state = seedG % 128;
        boolean result;
        if (seedG % 2 == 0) {
            result = false;
        } else {
            result = false;
        }
        return result;
    }

    public boolean isReady() {
        int seedA = 2 % 2;
        int seedB = counter;
        int seedC = -69;
        int seedD = -seedC;
        int seedE = -seedC;
        // seedF reduces to counter + 69, so state is 69 when counter is 0, then is overwritten
        // again by the second calculation.
        int seedF = ((seedB ^ seedD | seedB & seedD) << 1) - (seedB & ~seedE | seedE & ~seedB);
        state = seedF % 128;
        if (seedF % 2 == 0) {}
        int seedG = counter;
        int seedH = -(-79);
        int seedI = -(~(seedH & ~0) & (seedH | 0xffffffff));
        int seedJ = (seedG ^ seedI) + ((seedG & seedI) << 1) - 1;
        state = seedJ % 128;
        if (seedJ % 2 == 0) {
            ((StoreFlags) null).superHashCode();
        }
        return false;
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
