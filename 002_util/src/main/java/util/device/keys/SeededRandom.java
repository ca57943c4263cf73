/*
 * Wraps a java.security.SecureRandom made by the constructor and serves ResultCallback.nextBytes
 * by reflectively calling a Random method on it with the caller's array. Method names and the
 * CryptoException message are rebuilt at call time by decodeString, decodeShort and decodeWide
 * from static tables set in the static initializer. Failures are unwrapped through a second
 * reflective Throwable call and rethrown unchecked. The counters stateA and stateB advance modulo
 * 128, and in decodeWide they pick the branch that builds each char.
 */
package util.device.keys;

import java.security.SecureRandom;
import java.util.Random;
import util.secure.crypto.api.CryptoException;
import util.security.cipher.source.ResultCallback;

public final class SeededRandom implements ResultCallback {

	/**
	 * Typed Object, so nextBytes casts it back to Random.
	 */
	private final Object random;
	private static final byte[] encodedData;
	private static int mulA;
	private static int mulB;
	private static int offset;
	private static int bias;
	private static byte[] byteData;
	private static short[] shortData;
	private static int stateA;
	private static int stateB;
	private static byte[] tailData;
	private static int spare;

	static {
		// initTail runs first so tailData exists before any decoding; initData then sets the
		// values decodeWide reads.
		initTail();
		stateA = 0;
		stateB = 1;
		initData();
		encodedData = new byte[]{67, 39, 64, -105, -6, 22, -1, -47, 58, -2, -12, 17, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 40, 21, 1, 21, 0, -10, -16, 18, 16, -7, 14, 1};
		mulA = 41;
		int next = stateB + 7;
		stateA = next % 128;
		if (next % 2 != 0) {
		}
	}

	public SeededRandom() {
		try {
			Object instance;
			try {
				instance = new SecureRandom();
			} catch (final Throwable failure) {
				Throwable cause;
				try {
					final byte key = tailData[0];
					cause = (Throwable) Throwable.class.getMethod(decodeShort(key, key, key), (Class<?>[]) null).invoke(failure, (Object[]) null);
				} catch (final Throwable lookupFailure) {
					final Throwable inner = lookupFailure.getCause();
					if (inner != null) {
						throw inner;
					}
					throw lookupFailure;
				}
				if (cause != null) {
					throw cause;
				}
				throw failure;
			}
			random = instance;
		} catch (final Throwable throwable2) {
			throw rethrow(throwable2);
		}
	}

	@Override
	public void nextBytes(final byte[] array) throws CryptoException {
		try {
			int mto = 2 % 2;
			final int state = stateA;
			final int step = -77;
			// ((s | 77) << 1) - (s ^ 77) equals s + 77.
			final int next = ((state | -step) << 1) - (state ^ -step);
			stateB = next % 128;
			if (next % 2 == 0) {
			}
			failed:
			{
				Random source;
				try {
					// SecureRandom extends Random, so this cast succeeds for what the constructor
					// stores.
					source = (Random) random;
				} catch (final Exception castFailure) {
					break failed;
				}
				final int state2 = stateA;
				final int step2 = -83;
				final int next2 = (state2 ^ -step2) + ((state2 & -step2) << 1);
				stateB = next2 % 128;
				if (next2 % 2 == 0) {
				}
				try {
					try {
						final Object[] args = {array};
						Random.class.getMethod(decodeString((byte) encodedData[18], (byte) encodedData[20], (byte) encodedData[18]), byte[].class).invoke(source, args);
					} catch (final Throwable failure) {
						Throwable cause;
						try {
							final byte key = tailData[0];
							cause = (Throwable) Throwable.class.getMethod(decodeShort(key, key, key), (Class<?>[]) null).invoke(failure, (Object[]) null);
						} catch (final Throwable lookupFailure) {
							final Throwable inner = lookupFailure.getCause();
							if (inner != null) {
								throw inner;
							}
							throw lookupFailure;
						}
						if (cause != null) {
							throw cause;
						}
						throw failure;
					}
				} catch (final Exception invokeFailure) {
					break failed;
				}
				final int next3 = stateB + 105;
				stateA = next3 % 128;
				if (next3 % 2 != 0) {
				}
				return;
			}
			throw new CryptoException(decodeWide(-118, -325479421, 675365511, (byte) 122, (short) 0).intern());
		} catch (final Throwable throwable2) {
			throw rethrow(throwable2);
		}
	}

	/** Decodes a string from the running sums over encodedData. */
	private static String decodeString(final byte thirdHalfByte, final byte halfByte, final int oneByteFromTwoHalfBytes) {
		int mto = 2 % 2;
		final int next = stateA + 77;
		stateB = next % 128;
		if (next % 2 == 0) {
		}
		// Output length is 17 * halfByte + 9, e.g. halfByte 1 gives 26 bytes.
		int length = 17 * halfByte;
		length += 9;
		int outIndex = 0;
		int dataIndex = 11 - 8 * oneByteFromTwoHalfBytes;
		int value = 4 * thirdHalfByte;
		value += 106;
		final byte[] data = encodedData;
		final byte[] out = new byte[length];
		int previous = 0;
		int delta = 0;
		int emit;
		switch (data == null ? 62 : 2) {
			case 2:
				emit = 1;
				break;
			case 62: {
				final int branch = stateA + 69;
				stateB = branch % 128;
				if (branch % 2 == 0) {
				}
				previous = value;
				delta = dataIndex;
				emit = 0;
				break;
			}
			default:
				emit = 1;
				break;
		}
		while (true) {
			if (emit != 0) {
				out[outIndex++] = (byte) value;
				if (outIndex == length) {
					return new String(out, 0);
				}
				previous = value;
				dataIndex++;
				delta = data[dataIndex];
				mto = 2 % 2;
				emit = 0;
				continue;
			}
			// Each later byte is the previous one plus the next table entry minus 3, so the table
			// holds steps between bytes.
			value = previous + delta - 3;
			emit = 1;
		}
	}

	/** Decodes a string from byteData, or shortData when byteData is absent. */
	private static String decodeWide(final int lengthOffset, final int index, final int base, final byte mask, final short adjustment) {
		int mto = 2 % 2;
		final StringBuilder append = new StringBuilder();
		int length;
		int fromTable;
		// nextBytes passes -118, which with offset 117 gives -1, so the length is read from the
		// table at index + mulB.
		if ((length = lengthOffset + offset) == -1) {
			fromTable = 1;
		} else {
			fromTable = 0;
			final int branch = stateA + 47;
			stateB = branch % 128;
			if (branch % 2 == 0) {
				mto = 5 - 5;
			} else {
				mto = 2 % 2;
			}
		}
		final int tableFlag = fromTable;
		if (fromTable != 0) {
			if (byteData != null) {
				length = (byte) (byteData[index + mulB] + offset);
				mto = 2 % 2;
			} else {
				length = (short) (shortData[index + mulB] + offset);
			}
		}
		switch (length > 0 ? 0 : 1) {
			case 0: {
				final int start = index + length - 2 + mulB;
				int extra;
				switch (tableFlag != 0 ? 0 : 1) {
					case 1:
						extra = 0;
						break;
					default:
						extra = 1;
						break;
				}
				int position = start + extra;
				final byte xorMask = mask;
				char current = (char) (base + bias);
				append.append(current);
				int count = 1;
				while (true) {
					switch (count < length ? 14 : 40) {
						case 40:
							return append.toString();
						default: {
							if (byteData != null) {
								// stateB does not change inside this loop, so every char of one
								// call takes the same branch: odd subtracts the masked entry and
								// jumps ahead 123, even adds the xored entry and steps back one.
								final int branch = stateB + 35;
								stateA = branch % 128;
								if (branch % 2 != 0) {
									final byte[] table = byteData;
									final int readAt = position;
									position += 123;
									current -= (byte) (table[readAt] - adjustment) & xorMask;
								} else {
									current += (byte) (byteData[position--] + adjustment) ^ xorMask;
								}
							} else {
								current += (short) (shortData[position--] + adjustment) ^ xorMask;
								mto = 2 % 2;
							}
							append.append(current);
							count++;
							continue;
						}
					}
				}
			}
			default:
				break;
		}
		return append.toString();
	}

	static void initData() {
		mulB = 325479421;
		bias = -675365442;
		offset = 117;
		byteData = new byte[]{-62, -70, -123, 124, -113, 105, -105, 124, 115, -126, 114, -125, -122, 121, 94, 83, -55, -124, 113, -116, 119, 117, 72, -63, -119, -121, 104, -124, 104, 73, -42, 114, -115, 110, -127, 123, 91, 94, -61, -125, 127, -116, -124, 47, -63, -125, 121, 123, -117, 45, -44, 121, -121, 122, 87};
	}

	/** Decodes a string from the running sums over tailData. */
	private static String decodeShort(final short start, final short lengthKey, final short seed) {
		int outIndex = 0;
		// First byte is 103 - 3 * seed and length is 8 - 3 * lengthKey; later bytes add tailData
		// entries from 2 * start + 4 onward, minus 9 each.
		int value = 103 - 3 * seed;
		final byte[] data = tailData;
		int dataIndex = 2 * start;
		dataIndex += 4;
		final int length = 8 - 3 * lengthKey;
		final byte[] out = new byte[length];
		int previous = 0;
		int delta = 0;
		int emit;
		if (data == null) {
			previous = value;
			delta = dataIndex;
			emit = 0;
		} else {
			emit = 1;
		}
		while (true) {
			if (emit != 0) {
				out[outIndex++] = (byte) value;
				if (outIndex == length) {
					return new String(out, 0);
				}
				previous = value;
				delta = data[dataIndex];
				emit = 0;
				continue;
			}
			dataIndex++;
			value = previous + delta - 9;
			emit = 1;
		}
	}

	private static void initTail() {
		SeededRandom.tailData = new byte[]{0, -118, -14, 105, 7, 24, -40, 39, 29, 7, -5};
		SeededRandom.spare = 139;
	}

	/**
	 * The cast to an erased type parameter lets any Throwable, checked or not, escape, and the
	 * return type lets callers write throw rethrow(t).
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
		throw (T) t;
	}
}
