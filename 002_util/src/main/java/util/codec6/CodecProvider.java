/*
 * Holds one process-wide ResultCallback. setProvider replaces it, and getProvider returns it or,
 * while none is set, the SeededRandom created at class load. The counter updates in each method
 * only change opCounter and opSequence, never the result.
 */
package util.codec6;

import util.security.cipher.source.ResultCallback;
import util.device.keys.SeededRandom;

public final class CodecProvider {
	private static ResultCallback provider;
	/**
	 * The fallback that getProvider returns while provider is null.
	 */
	private static ResultCallback defaultProvider;
	private static int opCounter = 0;
	private static int opSequence = 1;

	static {
		defaultProvider = new SeededRandom();
		int cur = opCounter;
		// Same as 0 + 3 = 3, so opSequence starts at 3.
		int next = (cur & 3) + (cur | 3);
		opSequence = next % 128;
		if (next % 2 == 0) {
		}
	}

	public static void setProvider(ResultCallback provider1) {
		int unused = 2 % 2;
		int cur = opSequence;
		int mask = -31;
		int next = (cur & -mask) + (cur | -mask);
		opCounter = next % 128;
		if (next % 2 != 0) {
			// Passing null makes getProvider return the default again.
			provider = provider1;
			int nullLength = ((Object[]) null).length;
		} else {
			provider = provider1;
		}
	}

	public static ResultCallback getProvider() {
		int unused = 2 % 2;
		int cur = opSequence;
		int mask = -53;
		int next = (cur ^ -mask) + ((cur & -mask) << 1);
		opCounter = next % 128;
		if (next % 2 != 0) {
		}

		ResultCallback result;
		// The parity branches below only update counters; result is fixed by this null check.
		if (provider != null) {
			result = provider;
			int cur2 = opCounter;
			int step = (cur2 ^ 0x4f) + ((cur2 & 0x4f) << 1);
			opSequence = step % 128;
			if (step % 2 == 0) {
				int other = -5;
				int mixed = ((4 | other) << 1) - (4 ^ other);
			} else {
				int mixed = 2 % 2;
			}
		} else {
			int step = opCounter + 35;
			opSequence = step % 128;
			if (step % 2 == 0) {
			}
			result = defaultProvider;
		}

		int last = opCounter + 109;
		opSequence = last % 128;
		if (last % 2 == 0) {
		}

		return result;
	}
}
