/*
 * Defines a free-text data primitive that passes its text to the base class under code 224,
 * reports text format ISO_8859_15 and type E0, and rejects input whose charset name differs from a
 * string built by the private decode helper. The overridden methods and helpers other than rethrow
 * move two static counters, stateIndex and lastState, by adding a constant modulo 128 and
 * branching on parity. Because those counters are shared by every instance, the branches depend on
 * the order of all earlier calls.
 */
package util.dsformat;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.DsDataFormatException;
import com.welrotec.idp.mobile.otp.dsformatting.Primitive;
import com.welrotec.idp.mobile.otp.dsformatting.TextPrimitive;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.FreeTextPrimitive;

import util.dsformatting.BaseDataPrimitive;
import util.device.probe.SecureStringImpl;

public class FreeText extends BaseDataPrimitive implements FreeTextPrimitive {

	private static char[] charTable;
	private static int shiftKey;
	private static boolean charsMode;
	private static boolean bytesMode;
	private static int stateIndex = 0;
	private static int lastState = 1;

	static {
		shiftKey = 219;
		charTable = new char[]{};
		bytesMode = true;
		charsMode = true;
	}

	public FreeText(String data) {
		super(224, data, -1, -1);
	}

	@Override
	public TextPrimitive.TextFormat getTextFormat() {
		int zero = 2 % 2;
		int seed = stateIndex;
		int mask = -(~(0x11 & ~0) & (0x11 | 0xffffffff));
		// (a|b)*2 - (a^b) equals a+b and mask works out to 18, so next is seed + 17; the initial
		// stateIndex of 0 gives 17.
		int next = ((seed | mask) << 1) - (seed ^ mask) - 1;
		lastState = next % 128;
		if (next % 2 == 0) {}
		TextPrimitive.TextFormat format = TextPrimitive.TextFormat.ISO_8859_15;
		int current = lastState;
		int unused = current ^ ~1;
		int low = current & 1;
		int negated = -(current | 1);
		// after equals low + 17, so a lastState of 17 yields 18, which is even and picks case 0.
		int after = ((low | -negated) << 1) - (low ^ -negated);
		stateIndex = after % 128;
		switch (after % 2 != 0 ? 1 : 0) {
			case 0:
				return format;
			default:
				try {
					int trap = 68 / 0;
					return format;
				} catch (Throwable e) {
					throw e;
				}
		}
	}

	@Override
	public Primitive.PrimitiveType getType() {
		int zero = 2 % 2;
		int seed = stateIndex;
		int mixed = ~(seed & 0x73) & (seed | 0x73);
		int unused = seed ^ ~115;
		int carry = (seed & 0x73) << 1;
		// mixed is seed XOR 0x73 and carry is the shared bits doubled, so next is seed + 115; a
		// seed of 18 gives 133, which is odd and picks case 25.
		int next = ((mixed | carry) << 1) - (mixed ^ carry);
		lastState = next % 128;
		Primitive.PrimitiveType type;
		switch (next % 2 == 0 ? 84 : 25) {
			case 25:
				type = Primitive.PrimitiveType.E0;
				break;
			default:
				type = Primitive.PrimitiveType.E0;
				try {
					int trap = 1 / 0;
					break;
				} catch (Throwable e) {
					throw e;
				}
		}
		return type;
	}

	@Override
	public void assertInputData(SecureString inputData) {
		int zero = 2 % 2;
		int seed = stateIndex;
		int unused = seed ^ ~85;
		// The XOR part plus the doubled AND equals seed + 85.
		int next = (seed & ~85 | 0x55 & ~seed) + ((seed & 0x55) << 1);
		lastState = next % 128;
		if (next % 2 == 0) {}
		// The charset check runs first, so a wrong charset raises DsDataFormatException before the
		// base class sees the data.
		checkInput(inputData);
		super.assertInputData(inputData);
		int after = stateIndex + 117;
		lastState = after % 128;
		if (after % 2 == 0) {}
	}

	private void checkInput(SecureString data) {
		int zero = 2 % 2;
		int seed = stateIndex;
		int minusOne = -1;
		int one = -minusOne;
		int otherOne = -minusOne;
		// This reduces to (seed|1)*2 - (seed^1), which is seed + 1.
		int next = ((seed ^ one | seed & one) << 1) - (~(seed & otherOne) & (seed | otherOne));
		lastState = next % 128;
		if (next % 2 == 0) {}
		// data must be a SecureStringImpl or the cast throws ClassCastException; its charset name
		// is compared with the interned decoded string.
		if (!decode(null, null, "", 127).intern()
				.equals(((SecureStringImpl) data).getCharsetName())) {
			throw new DsDataFormatException(decode(null, null,
					"",
					127).intern());
		}
		int current = lastState;
		int minusSixtyFive = -65;
		int sixtyFive = -minusSixtyFive;
		int unused = current ^ ~sixtyFive;
		int otherSixtyFive = -minusSixtyFive;
		// (current & 65) + (current | 65) equals current + 65.
		int after = (current & sixtyFive) + (current ^ otherSixtyFive | current & otherSixtyFive);
		stateIndex = after % 128;
		if (after % 2 != 0) {}
	}

	// Decodes a string by looking up each encoded code, in reverse order, in the character table.
	private static String decode(String host, int[] data, String url, int key) {
		try {
			Object byteSource = url;
			Object charSource = host;
			int zero = 2 % 2;
			int next = lastState + 23;
			stateIndex = next % 128;
			toBytes: {
				if (next % 2 != 0) {
					int sourceMissing;
					try {
						int trap = 19 / 0;
						sourceMissing = byteSource != null ? 0 : 1;
					} catch (Throwable e) {
						throw e;
					}
					switch (sourceMissing) {
						case 0:
							break;
						default:
							break toBytes;
					}
				} else if (byteSource == null) {
					break toBytes;
				}
				// getBytes with a charset name can throw a checked exception, which the outer
				// catch passes on through rethrow.
				byteSource = ((String) byteSource).getBytes("");
				int afterBytes = lastState + 3;
				stateIndex = afterBytes % 128;
				if (afterBytes % 2 != 0) {}
				int zeroAgain = 2 % 2;
			}
			byte[] bytes = (byte[]) byteSource;
			if (charSource != null) {
				charSource = ((String) charSource).toCharArray();
			}
			char[] chars = (char[]) charSource;
			int[] codes = data;
			byte[] byteCodes = bytes;
			int offset = key;
			char[] table = charTable;
			int shift = shiftKey;
			// bytesMode, set true in the static block, is tested first, so the byte path returns
			// before the char or int paths are reached.
			if (bytesMode) {
				byte[] source = byteCodes;
				int length;
				char[] result = new char[length = byteCodes.length];
				int index = 0;
				int zeroInLoop = 2 % 2;
				while (true) {
					switch (index < length ? 34 : 69) {
						case 69:
							return new String(result);
						default:
							{
								int step = lastState + 83;
								stateIndex = step % 128;
								if (step % 2 != 0) {
									result[index] = (char) (table[source[length + 0 << index] >> offset] >>> shift);
									index += 87;
									continue;
								}
								// Output position index reads the input code from the far end, so
								// the result is reversed; key offsets each code as a table index
								// and shiftKey is subtracted from the entry.
								result[index] = (char) (table[source[length - 1 - index] + offset] - shift);
								index++;
								continue;
							}
					}
				}
			}
			if (charsMode) {
				char[] source = chars;
				int length;
				char[] result = new char[length = chars.length];
				int index = 0;
				while (index < length) {
					result[index] = (char) (table[source[length - 1 - index] - offset] - shift);
					index++;
					int step = lastState + 121;
					stateIndex = step % 128;
					if (step % 2 != 0) {}
					int zeroInLoop = 2 % 2;
				}
				return new String(result);
			}
			int[] source = codes;
			int length;
			char[] result = new char[length = codes.length];
			int index = 0;
			while (true) {
				switch (index < length ? 0 : 1) {
					case 0:
						result[index] = (char) (table[source[length - 1 - index] - offset] - shift);
						index++;
						continue;
					default:
						return new String(result);
				}
			}
		} catch (Throwable thrown) {
			// Writing throw here lets the compiler treat this path as leaving the method, while
			// rethrow sends on the original throwable unchanged.
			throw rethrow(thrown);
		}
	}

	// Rethrows any throwable, including checked ones, without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
