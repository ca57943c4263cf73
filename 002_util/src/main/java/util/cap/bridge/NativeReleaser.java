/*
 * Singleton that releases a native handle by pointing a NativeBlock at it and calling readInt. An
 * IOException is swallowed, so callers such as the finalizers in CapSession and CapSigner see no
 * error from a failed release.
 */
package util.cap.bridge;

import com.sun.jna.Pointer;

import java.io.IOException;

import util.nativemem2.NativeBlock;

public class NativeReleaser {
	public static NativeReleaser instance;
    // control-flow guard state
    private static int guardCounter_2;
    private static int guardState_2;

    static {
        guardCounter_2 = 0;
        guardState_2 = 1;
        instance = new NativeReleaser();
        int guardBase = guardState_2;
        int guardStep = ~(0x3b & ~0) & (0x3b | 0xffffffff);
        int guardMix = ((guardBase | -guardStep) << 1) - (guardBase ^ -guardStep) - 1;
        guardCounter_2 = guardMix % 128;
        if (guardMix % 2 != 0) {
            int quotient = 52 / 0;
        }
    }

	private NativeReleaser() {}

	/**
	 * Every call builds a fresh NativeBlock and sets the given pointer before readInt runs.
	 */
	public void releaseHandle(Pointer handle) {
        int guardSeed = 2 % 2;
        try {
			NativeBlock requestMemory = new NativeBlock();
			requestMemory.setPointer(handle);
			requestMemory.readInt();
            int guardBase = guardState_2;
            int guardStep = 49;
            int guardXor = guardBase & ~guardStep | guardStep & ~guardBase;
            int guardCarry = -((guardBase & 49) << 1);
            guardCounter_2 = ((guardXor ^ -guardCarry) + ((guardXor & -guardCarry) << 1)) % 128;
		} catch (IOException e) {
            // a failed release is ignored
        }
        int guardMix = guardState_2 - ~-~-(-5) - 1 - 1;
        guardCounter_2 = guardMix % 128;
        if (guardMix % 2 != 0) {
            ((NativeReleaser) null).hashCode();
        }
	}
}
