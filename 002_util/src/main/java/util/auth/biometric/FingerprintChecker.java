/*
 * Reports whether fingerprint authentication can be used: `isActive` asks the platform
 * `FingerprintManager` whether fingerprints are enrolled, and `isReady` asks whether sensor
 * hardware is detected. Both obtain the manager reflectively from the application context. A class
 * name, a method name and a service name are rebuilt at run time from the static tables by
 * `decodeChars` and `decodeText`, and the method is then invoked on the context with that service
 * name. The static counters are advanced on every call and steer which branch runs; they never
 * feed a result. Throwables caught in `isActive`, `isReady` and `decodeChars` leave through
 * `sneakyThrow` unwrapped.
 */
package util.auth.biometric;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;

public class FingerprintChecker extends StoreFlags {
	/**
	 * Lookup table indexed by `decodeChars`; each produced char is an entry of this table minus
	 * `tableOffset`.
	 */
	private static char[] charTable;
	/**
	 * Subtracted from every `charTable` entry in `decodeChars`; the static block sets it to 143.
	 */
	private static int tableOffset;
	/**
	 * Together with `forwardMode`, selects the input `decodeChars` reads: `forwardMode` takes the
	 * bytes of `salt`, otherwise `reverseMode` takes the chars of `hintString`, otherwise
	 * `hintArray` is used; both flags are set true, so the `salt` path runs.
	 */
	private static boolean reverseMode;

	private static boolean forwardMode;
	// parity counters; they only pick between branches
	private static int lastResult;
	private static int counter3;
	/**
	 * Holds the deltas `decodeText` walks, and is also read directly at indices 26 and 15 to
	 * supply `decodeText` arguments.
	 */
	private static byte[] byteTable;
	private static int byteOffset;

	static {
		// Runs first, at class initialisation, so `byteTable` and `byteOffset` are set before any
		// instance method can call `decodeText`.
		initTables();
		lastResult = 0;
		counter3 = 1;
		tableOffset = 143;
		charTable = new char[]{};
		forwardMode = true;
		reverseMode = true;
	}

	/**
	 * Returns true only when a manager is obtained and reports enrolled fingerprints; a null
	 * manager gives false.
	 */
	@Override
	public boolean isActive() {
		try {
			// The parity of `mix` chooses the branch: odd goes to case 7 with `baseOffset` 35,
			// even to the default with 127. On the first call `counter3` is 1, so `mix` is 32 and
			// the default branch runs.
			int mix = counter3 + 31;
			lastResult = mix % 128;
			FingerprintManager fmgr;
			fingerprintManager:
			{
				switch (mix % 2 != 0 ? 7 : 44) {
					case 7: {
						Context appCtx = ApplicationContextHolder.getContext();
						String service = decodeChars("", null, null, 35).intern();
						Object systemService;
						try {
							// With `byteOffset` 5 the three arguments are 15, 37 and 0.
							Class<?> contextClass = Class.forName(decodeText((byte) (byteOffset | 10), (byte) (byteOffset | 32), (byte) (byteOffset - 5)));
							byte nameLength = (byte) (byteOffset + 3);
							// Name length argument is 8 and key 15; the found single-`String`
							// method is invoked on `appCtx` with `service`.
							systemService = contextClass.getMethod(decodeText(nameLength, (byte) (nameLength | 7), (byte) -byteTable[26]), String.class).invoke(appCtx, service);
						} catch (Throwable e) {
							// Reflection wraps exceptions from the invoked method, so the cause is
							// rethrown to surface the original exception.
							Throwable cause = e.getCause();
							if (cause != null) {
								throw cause;
							}
							throw e;
						}
						fmgr = (FingerprintManager) systemService;
						// The labelled break skips to the enrolment query; the plain break falls
						// through to `return false`.
						if (null != fmgr) {
							break fingerprintManager;
						}
						break;
					}
					default: {
						Context appCtx = ApplicationContextHolder.getContext();
						String service = decodeChars("", null, null, 127).intern();
						Object systemService;
						try {
							Class<?> contextClass = Class.forName(decodeText((byte) (byteOffset | 10), (byte) (byteOffset | 32), (byte) (byteOffset - 5)));
							byte nameLength = (byte) (byteOffset + 3);
							systemService = contextClass.getMethod(decodeText(nameLength, (byte) (nameLength | 7), (byte) -byteTable[26]), String.class).invoke(appCtx, service);
						} catch (Throwable e) {
							Throwable cause = e.getCause();
							if (cause != null) {
								throw cause;
							}
							throw e;
						}
						fmgr = (FingerprintManager) systemService;
						if (null != fmgr) {
							break fingerprintManager;
						}
						break;
					}
				}
				// Reached only when the manager is null.
				int step = lastResult + 115;
				counter3 = step % 128;
				if (step % 2 == 0) {
					// deliberately dereferences null
					int length = ((Object[]) null).length;
				}
				return false;
			}
			int step = lastResult + 119;
			counter3 = step % 128;
			// Here `fmgr` is known to be non-null.
			boolean hasEnrolledFingerprints = fmgr.hasEnrolledFingerprints();
			int next = counter3 + 43;
			lastResult = next % 128;
			return hasEnrolledFingerprints;
		} catch (Throwable cause5) {
			throw sneakyThrow(cause5);
		}
	}

	/**
	 * Returns the manager's `isHardwareDetected` result, or false when the manager is null; unlike
	 * `isActive`, the service name always uses `baseOffset` 127.
	 */
	@Override
	public boolean isReady() {
		try {
			int mix = counter3 + 43;
			lastResult = mix % 128;
			Context appCtx = ApplicationContextHolder.getContext();
			String service = decodeChars("", null, null, 127).intern();
			Object systemService;
			try {
				Class<?> contextClass = Class.forName(decodeText((byte) (byteOffset | 10), (byte) (byteOffset | 32), (byte) (byteOffset - 5)));
				byte nameLength = (byte) (byteOffset + 3);
				systemService = contextClass.getMethod(decodeText(nameLength, (byte) (nameLength | 7), (byte) -byteTable[26]), String.class).invoke(appCtx, service);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}
			FingerprintManager fmgr = (FingerprintManager) systemService;
			if (null != fmgr) {
				int step = lastResult + 83;
				counter3 = step % 128;
				boolean isHardwareDetected;
				if (step % 2 != 0) {
					isHardwareDetected = fmgr.isHardwareDetected();
				} else {
					isHardwareDetected = fmgr.isHardwareDetected();
					try {
						byte nameLength = (byte) (byteOffset - 5);
						((Integer) Object.class.getMethod(decodeText(nameLength, nameLength, byteTable[15]), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
				}
				int next = counter3 + 123;
				lastResult = next % 128;
				return isHardwareDetected;
			}
			int step = lastResult + 39;
			counter3 = step % 128;
			if (step % 2 == 0) {
				try {
					byte nameLength = (byte) (byteOffset - 5);
					((Integer) Object.class.getMethod(decodeText(nameLength, nameLength, byteTable[15]), (Class<?>[]) null).invoke(null, (Object[]) null)).intValue();
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			return false;
		} catch (Throwable cause5) {
			throw sneakyThrow(cause5);
		}
	}

	/**
	 * Maps each input code through `charTable` as `lookup[code ± baseOffset] - tableOffset` and
	 * walks the input from its last element to its first.
	 */
	private static String decodeChars(String salt, int[] hintArray, String hintString, int baseOffset) {
		try {
			char[] expandedSalt = null;
			if (hintString != null) {
				expandedSalt = hintString.toCharArray();
			}
			byte[] resultBytes = null;
			if (salt != null) {
				resultBytes = salt.getBytes("");
			}
			char[] lookup = charTable;
			int offset = tableOffset;
			if (forwardMode) {
				int length = resultBytes.length;
				char[] output = new char[length];
				int index = 0;
				while (index < length) {
					int step = counter3 + 13;
					lastResult = step % 128;
					if (step % 2 != 0) {
						output[index] = (char) (lookup[resultBytes[length - index] - baseOffset] - offset);
						index += 4;
					} else {
						// With even steps and a length of 3, `output[0]` comes from byte 2,
						// `output[1]` from byte 1 and `output[2]` from byte 0, so the result is in
						// reversed input order.
						output[index] = (char) (lookup[resultBytes[length - 1 - index] + baseOffset] - offset);
						index++;
					}
					int next = lastResult + 119;
					counter3 = next % 128;
				}
				return new String(output);
			} else if (reverseMode) {
				int t1 = counter3 + 117;
				lastResult = t1 % 128;
				char[] output2;
				switch (t1 % 2 != 0 ? 18 : 92) {
					case 18:
						output2 = new char[expandedSalt.length];
						break;
					default:
						output2 = new char[expandedSalt.length];
						break;
				}
				for (int index2 = 0; index2 < output2.length; index2++) {
					// Same reversed order: index i reads `expandedSalt[length - 1 - i]`, with
					// `baseOffset` subtracted.
					output2[index2] = (char) (lookup[expandedSalt[(output2.length - 1) - index2] - baseOffset] - offset);
				}
				return new String(output2);
			} else {
				char[] output3 = new char[hintArray.length];
				for (int index3 = 0; index3 < output3.length; index3++) {
					output3[index3] = (char) (lookup[hintArray[(output3.length - 1) - index3] - baseOffset] - offset);
				}
				return new String(output3);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Builds `length + 8` bytes: the first is `offset + 97`, and each later byte is the previous
	 * byte minus the next `byteTable` entry minus 8. Reads start at `byteTable[41 - key]`, so a
	 * key of 15 first reads index 26. The loop alternates between an emit step and a compute step.
	 */
	private static String decodeText(int length, byte key, short offset) {
		int accumulator = offset;
		int index = 40 - key;
		int targetLength = length + 8;
		int idx = 0;
		byte[] source = byteTable;
		accumulator += 97;
		byte[] buffer = new byte[targetLength];
		int previous = 0;
		int delta = 0;
		boolean emit;
		// Without a table the first emit is preceded by a compute using `targetLength` as the
		// previous value and the start value as the delta.
		if (source == null) {
			previous = targetLength;
			delta = accumulator;
			emit = false;
		} else {
			emit = true;
		}
		while (true) {
			if (emit) {
				index++;
				buffer[idx++] = (byte) accumulator;
				// Checking right after the write stops the loop at exactly `targetLength` bytes,
				// before any further table read.
				if (idx == targetLength) {
					// The high-byte constructor with 0 makes each char the unsigned value of its
					// byte.
					return new String(buffer, 0);
				}
				previous = accumulator;
				delta = source[index];
				emit = false;
				continue;
			}
			accumulator = previous + -delta - 8;
			emit = true;
		}
	}

	private static void initTables() {
		byteTable = new byte[]{};
		byteOffset = 5;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to `T` is erased, so checked throwables pass through undeclared; the
		// `RuntimeException` return type lets callers write `throw sneakyThrow(...)`.
		throw (T) thrown;
	}
}
